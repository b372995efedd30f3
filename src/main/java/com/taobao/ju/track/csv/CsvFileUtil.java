/*
 * Static helpers that read and write comma-separated files through CsvReader and CsvWriter, with
 * UTF-8 as the default charset. Path and File overloads funnel into the InputStream or filePath
 * forms. Every reader consumes the first line as headers, so readRows returns only the rows after
 * it, while readFirstRow returns that header line. Caught errors are printed and turned into a
 * null result rather than thrown. Writing accepts String[] rows or Maps; Maps are first turned
 * into String[] rows and written through the same method.
 */
package com.taobao.ju.track.csv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CsvFileUtil {
	private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
	/**
	 * Matched against the whole name and case-sensitively: "a.csv" matches, while "a.CSV" and
	 * "a.csv.bak" do not.
	 */
	private static final String CSV_PATTERN = ".*\\.csv";

	/**
	 * 把Java对象，写入到Csv文件中。
	 * 
	 * @param objects
	 *            支持 String[] 和 Map<String, String>形式的对象。
	 */
	public static File writeRows(final File file, final Charset charset,
			final List<Object> objects) {
		// A null file skips writing; otherwise the same File passed in is returned whether or not
		// the write succeeded.
		if (file != null) {
			writeRows(file.getPath(), charset, objects);
		}
		return file;
	}

	public static File writeRows(final File file, final List<Object> objects) {
		return writeRows(file, DEFAULT_CHARSET, objects);
	}

	/**
	 * 把Java对象，写入到Csv文件中。
	 */
	public static File writeRows(final String filePath, final Charset charset,
			final List<?> objects) {
		CsvWriter reader = null;
		File file = null;
		try {
			// Creates missing parent directories and an empty file first; an IOException there
			// leaves file null, and the method returns null without writing.
			file = ensureFile(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (file == null || filePath == null || objects == null) {
			return file;
		}

		reader = new CsvWriter(filePath, ',', charset);
		try {
			// Only the first element decides the mode: if it is a Map, every element is cast to
			// Map, so a list mixing Maps and arrays throws a ClassCastException, which the
			// IOException catch does not handle.
			if (objects.size() > 0 && objects.get(0) instanceof Map) {
				final Map<String, String> obj = (Map<String, String>) objects
						.get(0);

				@SuppressWarnings("rawtypes")
				final Set keys = obj.keySet();
				// Column order is whatever order the first Map's keySet iterates in, and every
				// later Map is read in that same order.
				final int rows = keys.size();
				final String[] headers = new String[rows];
				keys.toArray(headers);

				// Map 的键作为表头，每个 Map 转成一行
				final List<String[]> rowObjects = new ArrayList<String[]>();
				rowObjects.add(headers);
				for (Object object : objects) {
					final String[] map = new String[rows];
					@SuppressWarnings("unchecked")
					final Map<String, String> objectMap = (Map<String, String>) object;
					for (int i = 0; i < map.length; i++) {
						// A Map missing a header key gives null in that cell, and keys only later
						// Maps have are dropped, e.g. headers [a, b] with row {a=1, c=3} gives [1,
						// null].
						map[i] = objectMap.get(headers[i]);
					}
					rowObjects.add(map);
				}

				// Re-enters this method with a list of String[] rows, which takes the else branch
				// and writes each array as a record.
				writeRows(filePath, charset, rowObjects);
			} else {
				for (Object object : objects) {
					if (object instanceof String[]) {
						final String[] data = (String[]) object;
						reader.writeRecord(data);
						continue;
					}
					// Anything that is not a String[] becomes a one-cell row via String.valueOf,
					// so 42 writes "42" and null writes "null".
					reader.writeRecord(new String[] { String.valueOf(object) });
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the writer created above even on the Map path, where the recursive call did
			// the writing.
			reader.close();
		}

		return file;
	}

	public static File writeRows(final String filePath, final List<Object> lines) {
		return writeRows(filePath, DEFAULT_CHARSET, lines);
	}

	/**
	 * 读取Csv文件中的数据行到List中。
	 */
	public static List<String[]> readRows(final File file, final Charset charset) {
		if (file != null && file.exists()) {
			try {
				final InputStream inputStream = new FileInputStream(file);
				return readRows(inputStream, charset);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static List<String[]> readRows(final InputStream inputStream,
			final Charset charset) {
		if (inputStream != null) {
			List<String[]> lines = null;
			CsvReader reader = null;
			try {
				try {
					reader = new CsvReader(inputStream, ',', charset);
					lines = new ArrayList<String[]>();
					// The first line is read as headers and not added, so a file with only a
					// header line gives an empty list, not null.
					reader.readHeaders();
					while (reader.readRecord()) {
						lines.add(reader.getValues());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure mid-read discards the rows already collected; callers get null,
					// never a partial list.
					lines = null;
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
			return lines;
		} else {
			return null;
		}
	}

	/**
	 * 读取Csv文件中的数据行到List中。
	 */
	public static List<String[]> readRows(final String filePath,
			final Charset charset) {
		if (filePath == null) {
			return null;
		}

		final File file = new File(filePath);
		return readRows(file, charset);
	}

	/**
	 * 读取Csv文件的表头行。
	 */
	public static String[] readFirstRow(final File file) {
		return readFirstRow(file, DEFAULT_CHARSET);
	}

	/**
	 * 读取Csv文件的表头行。
	 */
	public static String[] readFirstRow(final File file, final Charset charset) {
		if (file != null && file.exists()) {
			try {
				final InputStream inputStream = new FileInputStream(file);
				return readFirstRow(inputStream, charset);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 读取Csv文件的表头行。
	 */
	public static String[] readFirstRow(final InputStream inputStream) {
		return readFirstRow(inputStream, DEFAULT_CHARSET);
	}

	/**
	 * 读取Csv文件的表头行。
	 */
	public static String[] readFirstRow(final InputStream inputStream,
			final Charset charset) {
		CsvReader reader = null;

		String[] data = null;
		if (inputStream != null) {
			try {
				reader = new CsvReader(inputStream, ',', charset);

				reader.readHeaders();
				data = reader.getHeaders();
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}

		return data;
	}

	/**
	 * 读取Csv文件的表头行。
	 */
	public static String[] readFirstRow(final String filePath,
			final Charset charset) {
		if (filePath == null) {
			return null;
		}

		final File file = new File(filePath);
		return readFirstRow(file, charset);
	}

	/**
	 * 读取Csv文件中的数据行到矩阵中。
	 */
	public static String[][] readMatrix(final File file) {
		return readMatrix(file, DEFAULT_CHARSET);
	}

	/**
	 * 读取Csv文件中的数据行到矩阵中。
	 */
	public static String[][] readMatrix(final File file, final Charset charset) {
		String[][] matrix = null;
		final List<String[]> data = readRows(file, charset);

		// Null when there are no data rows or when the first data row is empty.
		if (data != null && data.size() > 0 && data.get(0).length > 0) {
			// The second dimension only sizes the preallocation: toArray puts each row array in
			// place of the allocated ones, so rows keep their own lengths, e.g. rows of width 3
			// and 5 give matrix[0].length 3 and matrix[1].length 5.
			matrix = new String[data.size()][data.get(0).length];
			data.toArray(matrix);
		} else {
			matrix = null;
		}

		return matrix;
	}

	/**
	 * 读取Csv文件中的数据行到矩阵中。
	 */
	public static String[][] readMatrix(final String filePath) {
		if (filePath == null) {
			return null;
		}

		final File file = new File(filePath);
		return readMatrix(file);
	}

	/**
	 * 读取Csv文件中的数据行到矩阵中。
	 */
	public static String[][] readMatrix(final String filePath,
			final Charset charset) {
		if (filePath == null) {
			return null;
		}

		final File file = new File(filePath);
		return readMatrix(file, charset);
	}

	/**
	 * 读取Csv文件中的数据行到List中。
	 */
	public static List<String[]> readRows(final String filePath) {
		if (filePath == null) {
			return null;
		}

		final File file = new File(filePath);
		return readRows(file);
	}

	/**
	 * 读取Csv文件中的数据行到List中。
	 */
	public static List<String[]> readRows(final File file) {
		return readRows(file, DEFAULT_CHARSET);
	}

	/**
	 * 读取Csv文件中的数据行到List中。
	 */
	public static List<String[]> readRows(final InputStream inputStream) {
		return readRows(inputStream, DEFAULT_CHARSET);
	}

	/**
	 * 读取Csv文件的表头行。
	 */
	public static String[] readFirstRow(final String filePath) {
		if (filePath == null) {
			return null;
		}

		final File file = new File(filePath);
		return readFirstRow(file);
	}

	public static boolean isCsvFile(final File file) {
		return file != null && isCsvName(file.getName());
	}

	public static boolean isCsvName(final String name) {
		return name != null && name.matches(CSV_PATTERN);
	}

	/**
	 * An existing file is returned as is; a missing one gets its parent directories and an empty
	 * file created, and the boolean results of mkdirs and createNewFile are ignored.
	 */
	private static File ensureFile(final String filePath) throws IOException {
		final File file = new File(filePath);
		if (!file.exists()) {
			final File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			file.createNewFile();
		}
		return file;
	}
}
