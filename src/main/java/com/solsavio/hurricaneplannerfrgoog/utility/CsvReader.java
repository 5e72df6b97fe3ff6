/*
 * Thin wrapper that hands a Reader to opencsv and passes each parsed row straight through; callers
 * pull rows with readNext until it returns null, then call close.
 */
package com.solsavio.hurricaneplannerfrgoog.utility;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads CSV rows with opencsv: quoted fields may hold commas, quotes and line breaks.
 */
public class CsvReader {
    private final CSVReader reader;

    public CsvReader(Reader reader) {
        // Uses opencsv's default comma separator and double-quote character.
        this.reader = new CSVReader(reader);
    }

    /**
     * The next row's fields, or null at the end of the input.
     */
    public String[] readNext() throws IOException, CsvValidationException {
        return reader.readNext();
    }

    public void close() throws IOException {
        reader.close();
    }
}
