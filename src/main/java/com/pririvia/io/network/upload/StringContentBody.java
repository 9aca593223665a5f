package com.pririvia.io.network.upload;

import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content body that uploads a string as a file.
 *
 */
public class StringContentBody extends FileBody
{

	private String content;
	
	private String filename;

	/**
	 * Constructor
	 * @param text the string value to set as a body
	 * @param fileName name of the file to which the string refer
	 */
	public StringContentBody(String text, String fileName) {
		super(new File("dummy_stub_upload"));//the parent constructor needs a file, a placeholder is passed
		this.content = text;
		this.filename = fileName;
	}

	@Override
	public InputStream getInputStream() {
        // getBytes uses the platform default charset. getContentLength() uses the same call, so the reported
        // length matches the bytes streamed.
        return new ByteArrayInputStream(content.getBytes());
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
        if(out == null)
            throw new IllegalArgumentException("Output stream may not be null");
        

        InputStream in = getInputStream();
        try {
            // Copies in 1024-byte chunks, then flushes. The input is closed even if a write fails;
            // out stays open for the caller.
            byte[] tmp = new byte[1024];
            int l;
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            out.flush();
        } finally {
            in.close();
    }
	}

	@Override
    public long getContentLength() {
        return content.getBytes().length;
    }

	@Override
    public String getFilename() {
        return filename;
    }
}
