/*
 * String helpers for blank checks, stream reading, splitting, joining and keyword highlighting.
 * Most converters go through toText, which maps null to a default and turns streams, readers,
 * arrays and collections into text. join calls toText for each element, and toText calls join for
 * arrays and collections, so nested collections flatten into one comma-separated string.
 */
package com.brimetia.aloapp.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class StringUtil {

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 将数据流转化为字符窜
	 */
	public static String readStreamToString(InputStream inputStream) {
		// Copies the stream in 1 KB chunks and decodes the whole result as UTF-8. The input is
		// closed on success and on failure, and an IOException returns null.
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
			outputStream.close();
			byte[] data = outputStream.toByteArray();
			return new String(data, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
			return null;
		}
	}

	/**
	 * Only the empty string yields null. regex is a regular expression as in String.split, so a
	 * literal dot needs escaping.
	 */
	public static String[] split(final String strings, final String regex) {
		if (!"".equals(strings))
			return strings.split(regex);
		else
			return null;
	}

	/**
	 * The first element is always written, even when blank, while later elements without visible
	 * text are skipped: joining ["a", "", "b"] with a comma gives a,b, but ["", "a"] gives ,a.
	 */
	public static <T> String join(String delim, Collection<T> collection) {
		if (collection == null || collection.isEmpty()) {
			return "";
		}

		Iterator<T> itor = collection.iterator();
		StringBuilder sb = new StringBuilder(toText(itor.next()));
		for (; itor.hasNext();) {
			T v = itor.next();
			if (hasText(v)) {
				sb.append(delim).append(toText(v));
			}
		}
		return sb.toString();
	}
	@SuppressWarnings("unchecked")
	public static <T> String join(String delim, T... array) {
		return join(delim, Arrays.asList(array));
	}

    /**
     * InputStreamReader here uses the platform default charset, unlike readStreamToString, and the
     * stream is left open.
     */
    public static String inputStreamToString(InputStream in) {
		StringWriter writer = new StringWriter();
		copy(new InputStreamReader(in), writer);
		return writer.toString();
	}
	public static String readerToString(Reader in) {
		StringWriter writer = new StringWriter();
		copy(in, writer);
		return writer.toString();
	}
	/**
	 * Returns -1 when more characters were copied than an int holds; an IOException from either
	 * side becomes a RuntimeException in copyLarge.
	 */
	public static int copy(Reader input, Writer output) {
		long count = copyLarge(input, output);
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}
	public static long copyLarge(Reader input, Writer output) {
		try {
			int bufferSize = 1024 * 4;
			char[] buffer = new char[bufferSize];
			int read;
			long count = 0;
			while (true) {
				read = input.read(buffer);
				if (-1 == read) {
					break;
				}
				output.write(buffer, 0, read);
				count += read;
			}
			return count;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String toText(Object obj) {
		return toText(obj, "");
	}

	/**
	 * Streams and readers are read to their end as a side effect, so a stream passed here is
	 * consumed.
	 */
	public static String toText(Object obj, String nullText) {
		String text = nullText;

		if (obj != null) {
			if (obj instanceof InputStream) {
				text = inputStreamToString((InputStream) obj);
			} else if (obj instanceof Reader) {
				text = readerToString((Reader) obj);
			} else if (obj instanceof Object[]) {
				text = join(", ", (Object[]) obj);
			} else if (obj instanceof Collection) {
				text = join(", ", (Collection<?>) obj);
			} else {
				text = obj.toString();
			}
		}

		return text;
	}

	/**
	 * Null and whitespace-only values count as empty because toText maps null to an empty string
	 * before trimming.
	 */
	public static boolean isEmptyText(Object obj) {
		return toText(obj).trim().length() == 0;
	}

	public static boolean hasText(Object obj) {
		return toText(obj).trim().length() != 0;
	}

	/**
	 * Null becomes an empty string; for example abc gives Abc, using the default locale's
	 * upper-casing.
	 */
	public static String capitalize(String text) {
		text = toText(text);
		if (text.length() >= 2) {
			text = text.substring(0, 1).toUpperCase() + text.substring(1);
		} else if (text.length() >= 1) {
			text = text.toUpperCase();
		}
		return text;
	}

	public static boolean equalsAsText(Object o1, Object o2) {
		return toText(o1).equals(toText(o2));
	}

	/**
	 * 高亮关键字
	 */
	public static SpannableString highlightMatch(String text, String keyword) {
		// The span is set on the original text, so matching ignores case but the display keeps it.
		// start is the first occurrence of the whole keyword.
		SpannableString spannableString = new SpannableString(text);
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
			return spannableString;
		}
		text = text.toLowerCase(Locale.getDefault());
		keyword = keyword.toLowerCase(Locale.getDefault());
		int start = 0;
		int end = text.length();
		// When the whole text equals the keyword, the span covers all of it. Otherwise a missing
		// keyword gives start -1, and the start check below skips the span. Example: Hello with LL
		// lowercases to hello and ll, giving start 2 and end 4.
		if (!text.equals(keyword)) {
			start = text.indexOf(keyword);
			end = start + keyword.length();
		}
		if (start > -1 && end > -1) {
			spannableString.setSpan(
					new ForegroundColorSpan(Color.parseColor("#fc5255")),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
