package uk.ac.zalsatro.ukatc.xsltchain;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Class to handle command line option parsing in a GNU standards style. Example
 * of use:
 * 
 * In main program:
 * 
 * ApplicationOptions appopts = new ApplicationOptions();
 * 
 * 
 * In main program, register all options, choosing a single character option
 * name for short options and an equivalent long option name, also specify if
 * the option requires an argument.
 * 
 * appopts.AddOption("h","help", false); // option with no argument.
 * appopts.AddOption("o", "output",true); // option requiring an argument
 * appopts.AddOption("c", "config", true, "configuration file"); // as above, with description
 * // for option specification.
 * 
 * In Main program: i = appopts.ParseArgs(args); // parse arguments. // Note !
 * non-option arguments become appopts.arguments[i]
 * 
 * if (appopts.hasOpt("help")) {...}; // does the option exists in command l.
 * 
 * tmpstr = appopts.getOpt("output"); // retrieve argument for a non-flag parameter. 
 * 
 * Note that ApplicationOptions  only handles non-flag and single flag options, with a single argument, byt not this:
 *  -xyz argument1 arguments2 // no multiple single character flags.
 *  
 *  Example command lines: 
 *  -c filename // 'c' option, non-flag and separate (no = sign separation)
 *  --onfig=filename or --config filename // similar example for a long option.
 *  
 *  Many GNU programs allow the use of = for separating argument and option for short options, but this makes command
 *  lines more cryptic, and deviates from command line syntax documented in "GNU Coding Standards" (at least for long options). 
 */

public class ApplicationOptions {

	/**
	 * short_opts, long_opts and opt_arg are parallel: index i in each describes one option, so
	 * AddOption must append to all three.
	 */
	private Vector<String> short_opts, long_opts; // opt names
	private Vector<Boolean> opt_arg; // true if option requires an argument.
	/**
	 * Keyed by long name. Flags map to null, so hasOpt, not getOpt, tells whether a flag was
	 * given. A repeated option keeps its last value.
	 */
	public Map<String, String> options; // when options is parsed, store them as associations
	public Map<String, String> descriptions; // descriptions of option.
	public Vector<String> arguments; // when options are parsed, non option arguments are stored here
	/**
	 * tok_sep and last_tok are scratch results of FindShortArg and FindLongArg, read by ParseArgs
	 * right after the call.
	 */
	private int tok_sep;
	private String last_tok;

	// Create an empty option list.
	ApplicationOptions() {
		short_opts = new Vector<String>();
		long_opts = new Vector<String>();
		opt_arg = new Vector<Boolean>();
		options = new HashMap<String, String>();
		arguments = new Vector<String>();
		descriptions = new HashMap<String, String>();
	}

	// add option to be matched
	// arguments:
	//  short_opt : a single character
	//  long_opt : option name.
	//  takes_an_arg : does the option require an argument.
	
	void AddOption(String short_opt, String long_opt, boolean takes_an_arg) {
		short_opts.add(short_opt);
		long_opts.add(long_opt);
		opt_arg.add(takes_an_arg);
	};

	// same as AddOption, but add a description.
	void AddOption(String short_opt, String long_opt, boolean takes_an_arg, String desc) {
		short_opts.add(short_opt);
		long_opts.add(long_opt);
		opt_arg.add(takes_an_arg);
		// Descriptions are keyed by the long name, as VerifyOpt looks them up.
		descriptions.put(long_opt, desc);
	}

	/**
	 * Takes a long option name; prints an error and returns false when that option was not given.
	 */
	boolean VerifyOpt(String opt)
	{
		if (hasOpt(opt)) return true;
		if (descriptions.containsKey(opt))
			System.out.println("Error: "+opt + " ("+descriptions.get(opt)+") not set.");
		else System.out.println("Error: "+opt + " not set.");
		return false;
	}


	// utility function to find the match of a short option.
	// sets tok_sep to the position after which an attached value starts (0 if none)
	// and last_tok to the matching long option name.
	int FindShortArg(String arg) {
		String s;

		// handle special case "-cxxx"
		if (arg.length() > 2) {
			tok_sep = 1;
			s = arg.substring(1, 2);
		} else {
			tok_sep = 0;
			s = arg.substring(1);
		}

		int i = short_opts.indexOf(s);
		if (i != -1)
			last_tok = long_opts.elementAt(i);
		return i;
	};

	// utility function to find the match of a long option.
	// sets tok_sep to the position of the '=' separator (0 if none)
	// and last_tok to the matching long option name.
	int FindLongArg(String arg) {
		int sep;
		String s;

		// handle special case "--arg=.."
		if (-1 != (sep = arg.indexOf('='))) {
			tok_sep = sep;
			s = arg.substring(2, sep);
		} else {
			tok_sep = 0;
			s = arg.substring(2);
		}

		int i = long_opts.indexOf(s);
		if (-1 != i)
			last_tok = s;
		return i;
	}

	// Parse options in a String[] (e.g. from command line)
	int ParseArgs(String[] args) {
		int count = 0;
		for (int i = 0; i < args.length; i++) {

			// This test must come first, since every long option also starts with "-".
			if (args[i].startsWith("--")) {

				int idx = FindLongArg(args[i]);
				if (idx == -1)
					throw new ApplicationOptionsException("Unknown option :"
							+ args[i]);

				// opt_arg lists if there's a need for specifying and argument.
				if (opt_arg.get(idx)) {
					if (tok_sep > 0) {
						String val = args[i].substring(tok_sep + 1);
						options.put(last_tok, val);
					} else {
						i++;
						// A separate value is consumed by advancing i. It may not start with "-",
						// so such values need the attached form, e.g. "-c-1".
						if (i >= args.length || args[i].startsWith("-"))
							throw new ApplicationOptionsException(
									"Option " + last_tok
											+ "requires a value");
						options.put(last_tok, args[i]);
					}
				} else {
					options.put(last_tok, null);
				}

			} else if (args[i].startsWith("-")) {
				int idx = FindShortArg(args[i]);
				if (idx == -1)
					throw new ApplicationOptionsException("Unknown option :"
							+ args[i]);

				if (opt_arg.get(idx)) {
					if (tok_sep > 0) {
						String val = args[i].substring(tok_sep + 1);
						options.put(last_tok, val);
					} else {
						i++;
						if (i >= args.length || args[i].startsWith("-"))
							throw new ApplicationOptionsException(
									"Option " + last_tok
											+ "requires a value");
						options.put(last_tok, args[i]);
					}
				} else {
					options.put(last_tok, null);
				}

			} else {
				arguments.add(args[i]);
			}
		}

		return count;

	}

	
	boolean hasOpt(String key) {
		return options.containsKey(key);
	}

	String getOpt(String key) {
		return options.get(key);
	}

}
