/*
 * Passes the reader, separator, quote character and the number of leading lines to skip straight
 * to opencsv's CSVReader constructor, and adds no behavior.
 */
package lanvotix.audio.ency.Helpers.data;

import java.io.Reader;

import au.com.bytecode.opencsv.CSVReader;

/**
 * opencsv's CSVReader under the project's name, for the CSV files of the database updates.
 */
public class CSV_Reader extends CSVReader {

	public CSV_Reader(Reader reader, char separator, char quotechar, int line) {
		super(reader, separator, quotechar, line);
	}
}
