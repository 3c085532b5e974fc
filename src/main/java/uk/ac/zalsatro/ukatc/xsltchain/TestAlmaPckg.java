/*
 * Opens each command-line argument as an AlmaPckg and prints its contents.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.IOException;

public class TestAlmaPckg {

    public static void main(String[] args) {
        for(String filename : args) {
            // An IOException for one file is printed and the loop moves on to the next name.
            try {
                System.out.println(filename);
                AlmaPckg alma = new AlmaPckg(filename);
                alma.print();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
