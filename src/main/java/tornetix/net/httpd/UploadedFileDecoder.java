/*
 * Extracts uploaded files from a multipart/form-data request body. decode reads the boundary from
 * the Content-Type header, and decodeParts splits the body on "--" plus that boundary. parseFile
 * then reads each part's headers and takes the remaining bytes as the file contents. A request of
 * another type, or one without a boundary, gives an empty list.
 */
package tornetix.net.httpd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tornetix.io.LineReader;

public class UploadedFileDecoder
{
	public static boolean isFileUploadRequest(HttpRequest request)
		throws HttpException
	{
		String contentType = request.getContentType();
		return contentType != null
		&& contentType.toLowerCase().startsWith("multipart/form-data".toLowerCase());
	}

	public static List<UploadedFile> decode(HttpRequest request)
		throws HttpException
	{
		if (!isFileUploadRequest(request)) return new ArrayList<UploadedFile>();
		String boundary = getHeaderParam(request.getContentType(), "boundary");
		if (boundary == null) return new ArrayList<UploadedFile>();

		return decodeParts(boundary, request.getRequestBody());
	}

	private static List<UploadedFile> decodeParts(String boundary, byte[] body)
	{
		List<UploadedFile> files = new ArrayList<UploadedFile>();

		ByteArraySplitter splitter = new ByteArraySplitter(
			("--" + boundary).getBytes(),
			body
			);
		for (byte[] part : splitter.getParts()) {
			// Each part ends with the CRLF that comes before the next boundary; it is not file
			// data, so it is cut off.
			if (2 <= part.length
			&& part[part.length - 2] == '\r'
			&& part[part.length - 1] == '\n')
			part = Arrays.copyOfRange(part, 0, part.length - 2);
			files.add(parseFile(part));
			}

		return files;
	}

	private static UploadedFile parseFile(byte[] raw)
	{
		InputStream rawBodyIn = new ByteArrayInputStream(raw);
		LineReader in = new LineReader.Stream(rawBodyIn);
		List<String> headers = new ArrayList<String>();
		String filename = null;
		String contentType = null;
		try {
		while (true) {
			String line = in.readLine();
			// Blank lines before the first header, such as the one left after the boundary line,
			// are skipped. The first blank line after a header ends the header block.
			if (line.equals("")) {
				if (0 < headers.size()) break;
				continue;
				}
			headers.add(line);
			if (line.toUpperCase().startsWith("Content-Disposition:".toUpperCase())) {
				filename = getHeaderParam(line, "filename");
				continue;
				}
			if (line.toUpperCase().startsWith("Content-Type:".toUpperCase())) {
				contentType = line.substring(line.indexOf(":") + 1, line.length()).trim();
				continue;
				}
			}
			}
		catch (IOException e) {
		throw new RuntimeException(e);
			}

		// Whatever the header reading left unread in rawBodyIn becomes the file contents, copied
		// out in 1024-byte chunks.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int read;
			try {
			read = rawBodyIn.read(buffer);
				}
			catch (IOException e) {
			throw new RuntimeException(e);
				}
			if (read < 0) break;
			out.write(buffer, 0, read);
			}

		return new UploadedFile(filename, contentType, out.toByteArray());
	}

	private static String getHeaderParam(String header, String key)
	{
		// Parameters must be separated by exactly "; ", and keys match case-sensitively. Quotes
		// are kept, so filename="a.txt" yields "a.txt" with its quote marks.
		for (String param : header.split("; ")) {
			if (!param.startsWith(key + "=")) continue;
			return param.substring((key + "=").length(), param.length());
			}
		return null;
	}
}
