/*
 * Builds a multipart/form-data request body. Each addPart appends a header block to heads and a
 * body (text bytes or a File) to bodies. writeTo emits every part in order as header, body and
 * CRLF, then the closing boundary line. getContentLength sums the same pieces, so it matches the
 * written size as long as no file changes size in between. All parts must be added before the body
 * is measured or sent.
 */
package com.wt.here.core;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data 请求体：文本参数和文件依次作为表单的各个部分
 */
public class SimpleMultipartEntity extends AbstractHttpEntity {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] CRLF = "\r\n".getBytes(UTF_8);

    /**
     * Random per instance and placed in the Content-Type header. Every part header and the tail
     * are built from it.
     */
    private final String boundary;
    /** 每个部分：头部字节，再接文本字节或文件内容 */
    private final List<byte[]> heads = new ArrayList<>();
    /**
     * Parallel to heads by index. Each entry is either a byte[] or a File, which are the only two
     * types the casts in getContentLength and writeTo accept.
     */
    private final List<Object> bodies = new ArrayList<>();

    public SimpleMultipartEntity() {
        // The UUID without dashes is 32 hex characters, prefixed with four dashes.
        boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addPart(String key, String value) {
        // Each header starts with "--" plus the boundary and ends with a blank line. The CRLF
        // after the body is written by writeTo, not stored here.
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + key + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n";
        heads.add(head.getBytes(UTF_8));
        // A null value becomes an empty text part.
        bodies.add((value == null ? "" : value).getBytes(UTF_8));
    }

    public void addPart(String key, File file) {
        // The type is guessed from the file name's extension only; names with no known type fall
        // back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n";
        heads.add(head.getBytes(UTF_8));
        // Only the File is stored, so its content is read afresh on every writeTo.
        bodies.add(file);
    }

    private byte[] tail() {
        return ("--" + boundary + "--\r\n").getBytes(UTF_8);
    }

    @Override
    public boolean isRepeatable() {
        // Repeatable because each write rereads the stored byte arrays and files from the start.
        return true;
    }

    @Override
    public long getContentLength() {
        // For example, one text part "ab" with an h-byte header gives tail + h + 2 (CRLF) + 2
        // bytes.
        long length = tail().length;
        for (int i = 0; i < heads.size(); i++) {
            Object body = bodies.get(i);
            length += heads.get(i).length + CRLF.length
                    + (body instanceof File ? ((File) body).length() : ((byte[]) body).length);
        }
        return length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        // The whole body, file contents included, is held in memory here.
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < heads.size(); i++) {
            out.write(heads.get(i));
            Object body = bodies.get(i);
            if (body instanceof File) {
                InputStream in = new FileInputStream((File) body);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // The file stream is closed even when reading or writing throws.
                    in.close();
                }
            } else {
                out.write((byte[]) body);
            }
            // Separates each body from the next boundary line; its length is counted in
            // getContentLength.
            out.write(CRLF);
        }
        out.write(tail());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
