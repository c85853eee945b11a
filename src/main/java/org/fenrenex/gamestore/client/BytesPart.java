package org.fenrenex.gamestore.client;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * A multipart file part holding raw bytes, sent under the part's name as its file name.
 */
public class BytesPart extends ByteArrayBody {
	public BytesPart(String name, byte[] content) {
		super(content, name);
	}
}
