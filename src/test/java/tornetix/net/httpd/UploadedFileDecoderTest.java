/*
 * Posts a multipart body with a preamble, a file part whose bytes imitate CRLFs and a partial
 * boundary, and a plain field part. It then checks that each decoded part prints its filename,
 * content type and exact bytes in hex, one line per part.
 */
package tornetix.net.httpd;

import static org.junit.Assert.assertEquals;

import java.util.HexFormat;

import org.junit.Test;

public class UploadedFileDecoderTest {
    public static class Upload extends HttpResponse {
        @Override
        public HttpResponseContents getContents() throws HttpException {
            PlainText text = new PlainText(UTF8);
            for (UploadedFile file : UploadedFileDecoder.decode(getRequest())) {
                text.println(file.filename() + " " + file.contentType() + " " + HexFormat.of().formatHex(file.contents()));
            }
            return text;
        }
    }

    @Test
    public void decodesEachPartExactly() throws Exception {
        TestServer server = TestServer.started("upload", Upload.class);
        String body = "preamble\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"f\"; filename=\"a.bin\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "\r\n"
                + "\r\n\0\u00ff--Xy\r\n\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"g\"\r\n"
                + "\r\n"
                + "text\r\n"
                + "--XyZ--\r\n";
        String reply = server.post("/upload", "multipart/form-data; boundary=XyZ", body);
        // The file part keeps its leading CRLF, NUL, 0xFF, the truncated --Xy and one CRLF, losing
        // only the CRLF before the next delimiter; the filename keeps its quotes, and a part
        // without filename or type prints null for both.
        assertEquals("\"a.bin\" application/octet-stream 0d0a00ff2d2d58790d0a\nnull null 74657874\n", TestServer.body(reply));
    }
}
