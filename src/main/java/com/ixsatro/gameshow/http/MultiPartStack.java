/*
 * Sends requests over HttpURLConnection, writing a multipart body by hand for MultiPartRequest and
 * leaving every other request to HurlStack. performRequest merges the headers and opens a POST
 * connection. It then writes the text parts and the file parts, separated by a boundary taken from
 * the clock, and closes the body. Finally it builds an Apache HttpResponse from the status,
 * headers and body stream of the reply.
 */
package com.ixsatro.gameshow.http;

import com.ZaldaTo.common.utils.FileUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HurlStack that posts a MultiPartRequest as multipart/form-data: one text part per form field
 * (getParams), then one part per file. Every other request goes through HurlStack unchanged.
 */
public class MultiPartStack extends HurlStack {

    private static final String CRLF = "\r\n";

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        MultiPartRequest<?, ?> multiPartRequest = (MultiPartRequest<?, ?>) request;

        Map<String, String> headers = new HashMap<String, String>();
        // Request headers go in first, then additionalHeaders, so for the same key the additional
        // value wins.
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);

        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        // One timeout value covers both connecting and reading.
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // The boundary comes from the clock: "----GameShowBoundary" followed by the current time
        // in ms.
        String boundary = "----GameShowBoundary" + System.currentTimeMillis();
        // Set after the header loop, so it replaces any Content-Type the merged headers carried.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        String charset = "UTF-8";
        OutputStream out = connection.getOutputStream();
        try {
            Map<String, String> params = multiPartRequest.getParams();
            // With no params there are no text parts, and the body holds only the files and the
            // end boundary.
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Example part for field encrypt with value abc: "--" and the boundary, CRLF,
                    // the Content-Disposition line naming encrypt, the text/plain line, a blank
                    // line, then abc and CRLF.
                    String head = "--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF
                            + "Content-Type: text/plain; charset=" + charset + CRLF + CRLF;
                    out.write(head.getBytes(charset));
                    out.write(param.getValue().getBytes(charset));
                    out.write(CRLF.getBytes(charset));
                }
            }
            // Files go out in the order addFile put them, each copied from a stream opened on the
            // file.
            for (Map.Entry<String, File> part : multiPartRequest.getFiles().entrySet()) {
                File file = part.getValue();
                String head = "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF;
                out.write(head.getBytes(charset));
                InputStream in = new FileInputStream(file);
                try {
                    FileUtils.copy(in, out);
                } finally {
                    // Closed even when the copy fails.
                    in.close();
                }
                out.write(CRLF.getBytes(charset));
            }
            // The closing boundary ends in "--" and marks the end of the body.
            out.write(("--" + boundary + "--" + CRLF).getBytes(charset));
        } finally {
            // The body is closed before getResponseCode, which waits for the reply.
            out.close();
        }

        // Same response handling as HurlStack.
        int responseCode = connection.getResponseCode();
        // -1 means the reply had no valid status line.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        response.setEntity(entityFromConnection(connection));
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key holds the status line, not a header, and only the first value of each
            // header is kept.
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }

    private static BasicHttpEntity entityFromConnection(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // getInputStream throws for error statuses, so the error stream is used and the body
            // of a 4xx or 5xx reply stays readable.
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }
}
