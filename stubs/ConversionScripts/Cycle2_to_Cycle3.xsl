<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for a script of the conversion-scripts server: upgrades a Cycle2 document to
     Cycle3 by copying it and setting its schemaVersion or datamodelVersion to revision 14. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="@schemaVersion|@datamodelVersion">
    <xsl:attribute name="{name()}">14</xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
