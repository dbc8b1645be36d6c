package elmevo.kyc.verify;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a RunProc reply, <Result><Status>0</Status><Msg>...</Msg><Data>...</Data></Result>:
 * status 0 is success, Msg the server's message and Data the payload as text (the case rows'
 * XML or the form header's JSON). A reply that is not XML, or has no numeric Status, throws.
 */
public class MyXmlHandler {
	private final int status;
	private final String msg;
	private final String data;

	public MyXmlHandler(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
		status = Integer.parseInt(text(doc, "Status").trim());
		msg = text(doc, "Msg");
		data = text(doc, "Data");
	}

	private static String text(Document doc, String tag) {
		NodeList n = doc.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
