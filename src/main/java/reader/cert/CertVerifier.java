/*
 * Parses a book certificate's XML into a PermissionInfo and verifies its auth code, and separately
 * parses its query-string parameters into a FormatInfo. parseCertXml runs the XML through
 * CertXmlHandler with SAX, stores the result in certInfo, then returns checkAuthCode's result.
 * certInfo is kept even when that check fails, and getCertInfo and getCertSignature read it.
 * parseCertParam fills paramInfo through applyParam.
 */
package reader.cert;

import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.util.Security;

import app.book3.FormatInfo;
import app.book3.PermissionInfo;
import app.book.QueryParams;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 证书校验器
 */
public class CertVerifier {
	public PermissionInfo certInfo;
	public FormatInfo paramInfo;
	
	/**
	 * 构造函数 
	 */
	public CertVerifier() {
	}
	
	public PermissionInfo getCertInfo() {
		return this.certInfo;
	}
	
	public String getCertSignature() {
		if (this.certInfo==null) return null;
		return this.certInfo.getBookKey();
	}
	
	/**
	 * 校验authcode
	 * @return 0-有效 否则:错误码
	 */
	public final int checkAuthCode() {
		if (this.certInfo==null) return -1;
		// Fields are concatenated with no separators in a fixed order: the six text fields first,
		// then the seven numeric ones as decimal text. Reordering them changes the input and so
		// the computed code, and a null text field contributes nothing.
		StringBuilder buffer = new StringBuilder();
		String text = null;
		// createdate
		text = this.certInfo.getCreateDate();
		if (text!=null) buffer.append(text);
		// expdate
		text = this.certInfo.getCertExpdate();
		if (text!=null) buffer.append(text);
		// username
		text = this.certInfo.getUserName();
		if (text!=null) buffer.append(text);
		// userid
		text = this.certInfo.getUserId();
		if (text!=null) buffer.append(text);
		// ssid
		text = this.certInfo.getSsid();
		if (text!=null) buffer.append(text);
		// key
		text = this.certInfo.getBookKey();
		if (text!=null) buffer.append(text);
		// download
		text = String.valueOf(this.certInfo.getDownloadPermission());
		if (text!=null) buffer.append(text);
		// print
		text = String.valueOf(this.certInfo.getPrintPermission());
		if (text!=null) buffer.append(text);
		// copy
		text = String.valueOf(this.certInfo.getCopyPermission());
		if (text!=null) buffer.append(text);
		// spread
		text = String.valueOf(this.certInfo.getSpreadPermission());
		if (text!=null) buffer.append(text);
		// availabletime
		text = String.valueOf(this.certInfo.getAvailableTime());
		if (text!=null) buffer.append(text);
		// encrypt
		text = String.valueOf(this.certInfo.getEncrypt());
		if (text!=null) buffer.append(text);
		// Bindding
		text = String.valueOf(this.certInfo.getBinddingType());
		if (text!=null) buffer.append(text);
		
		// AuthCode
		String code = new Security().MakeAuthCodeV2(buffer.toString());
		String auth = this.certInfo.getAuth();
		// Codes returned: -1 means there is no certInfo, -2 means the computed or stored code is
		// missing, -3 means they differ ignoring case, and 0 means they match.
		if ((code==null)||(auth==null)) return -2;
		if (code.compareToIgnoreCase(auth)!=0) return -3;
		return 0;
	}
	
	/**
	 * 解析cert的xml内容语句
	 * @param bci 证书信息
	 * @return 0-有效 否则:错误码
	 */
	public int parseCertXml(BookCertInfo bci) {
		// 检验参数合法性
		if (bci == null) return -10;
		// Input that is null or shorter than four characters returns -10 before any parsing.
		if ((bci.certXml==null)||(bci.certXml.length()<4)) return -10;
		
		// 初始化xml句柄
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// 不解析外部实体
			reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			CertXmlHandler handler = new CertXmlHandler();
			reader.setContentHandler(handler);
			InputSource input = new InputSource(new ByteArrayInputStream(bci.certXml.getBytes()));
			input.setEncoding("UTF-8");
			reader.parse(input);
			this.certInfo = handler.getCertInfo();
		} catch (Exception e) {
			// Any setup or parse exception lands here, and certInfo keeps its earlier value
			// because the assignment above was skipped.
			return -20;
		}
		// 校验信息合法性
		return checkAuthCode();
	}
	
	public boolean parseCertParam(BookCertInfo bci)
	{
		// 检验参数合法性
		if (bci == null) return false;
		// Same four-character minimum as the XML path, reported as false.
		if ((bci.certParam==null)||(bci.certParam.length()<4)) return false;
		
		// paramInfo is reused across calls, so values from an earlier parse remain unless a
		// present key overrides them.
		if (this.paramInfo == null) {
			this.paramInfo = new FormatInfo();
		}
		QueryParams parser = new QueryParams();
		parser.parseQuery(bci.certParam);
		
		this.applyParam(parser, "ver");
		this.applyParam(parser, "un");
		this.applyParam(parser, "type");
		this.applyParam(parser, "unit");
		return true;
	}

	public final void applyParam(QueryParams parser, String Key)
	{
		if (this.paramInfo==null) return;
		if (Key==null) return;
		
		// A key missing from the query yields null and leaves its field unchanged.
		String Value = parser.getFirstValue(Key);
		if (Value!=null) {
			if (Key.equalsIgnoreCase("ver")) {
				// Integer.valueOf throws NumberFormatException for text such as "v2", and it is
				// not caught here, so it propagates out of parseCertParam.
				this.paramInfo.setVersion(Integer.valueOf(Value));
			}
			else if (Key.equalsIgnoreCase("type")) {
				this.paramInfo.setType(Integer.valueOf(Value));
			}
			else if (Key.equalsIgnoreCase("unit")) {
				this.paramInfo.setUnit(Integer.valueOf(Value));
			}
			else if (Key.equalsIgnoreCase("un")) {
				this.paramInfo.setUserName(Value);
			}
		}
	}
}
