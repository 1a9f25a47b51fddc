package cn.ralrotra.client145478.api;

/**
 * A file that WebIF.PostFile sends as one part of a multipart form.
 */
public class FormFile {
	public String FileName;
	public String FormName;
	public byte[] Data;
	public String ContentType;

	public FormFile(String FileName, String FormName, byte[] Data,
			String ContentType) {
		this.FileName = FileName;
		this.FormName = FormName;
		this.Data = Data;
		this.ContentType = ContentType;
	}
}
