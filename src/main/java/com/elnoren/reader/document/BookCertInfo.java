package com.elnoren.reader.document;

/** A book's certificate as the PDG parser reads it: the certificate XML and its parameters. */
public class BookCertInfo {
    public String certXml;
    public String certParam;
}
