package unnamed;

/**
 * Utility class to perform parsing and string generation related tasks
 *
 */
public class UrlUtils {
	/**
	 * Utility method to convert a string into url format
	 */
	public static String urlEncode(String arg) {
		// Letters and digits pass through unchanged and every other char becomes "%" plus
		// lower-case hex, e.g. " " gives "%20" and "\n" gives "%0a". Chars above 0xFF give more
		// than two hex digits, e.g. "é" gives "%e9" but U+20AC gives "%20ac".
		String value = new String();
		for (int i=0;i<arg.length();++i) {
			char ch = arg.charAt(i);
			if(Character.isDigit(ch) ||
					(ch >= 'A' && ch <='Z') || 
					(ch >= 'a' && ch <='z')) {
				value = value + ch;
			}else {
				String hexStr = Integer.toHexString(ch);
				// Pads single-digit codes so that each escape has at least two hex digits.
				if (hexStr.length() == 1) hexStr = "0"+hexStr;
				value = value + "%"+ hexStr;
			}
		}
		return value;
	}

	/**
	 * @param scheme like http, https,file etc
	 * @param host the host name
	 * @param port like 8554, if no port is used, pass zero
	 * @param path like /compan/post.asp
	 * @returns A url representing <code>protocol://host:port/path?</code>
	 */
	public static String buildUrl(String scheme,String host,int port,String path){
		String authority=buildAuthority(host,port);
		return buildBaseUrl(scheme,authority,path);
	}
	public static String buildAuthority(String host,int port){
		String authority="";
		authority+=(ByteUtil.isNotEmpty(host)?host:"");
		// A port of zero or less is left out, e.g. ("host",0) gives "host" and ("host",8554) gives
		// "host:8554".
		authority+=(port>0?":"+port:"");
		return authority;
	}
	public static String buildBaseUrl(String scheme,String authority,String path){
		// Without a scheme no url is built and null is returned.
		if(scheme==null) return null;
		String url=scheme+"://";
		url+=(ByteUtil.isNotEmpty(authority)?authority:"");
		if(path!=null){
			url+=(path.startsWith("/")?"":"/");
			url+=path+"?";
		}
		return url;
	}
	/**
	 * Extracts a specific url from the given url.
	 * Finds the startIndex of {scheme}://
	 * The end of the string is chosen from the earliest occurence of 
	 * terminator after startIndex, or the end of the url if there is none.
	 * Returns null if url or scheme is null, the scheme is not found
	 * or the terminator is empty.
	 */
	public static String extractUrl(String url,String scheme,String terminator){
		if(url==null) return null;
		else if(scheme==null) return null;
		int startIndex=url.indexOf(scheme+"://");
		if(startIndex<0 || !ByteUtil.isNotEmpty(terminator)) 
			return null;
		// search for available end
		int endIndex=url.indexOf(terminator,startIndex);
		return endIndex>=0?url.substring(startIndex,endIndex):url.substring(startIndex);
	}
	/**
	 * Splits a url into its components.
	 * An array of size 4 is always returned. If 'splitPort' is true it holds
	 * scheme,host,port,path; otherwise scheme,authority,path and a null
	 * last element.
	 */
	public static String[] splitUrl(String url,boolean splitPort){
		String comp[] = new String[4];
		// Expects a non-null url. With no "://" the scheme is null and the whole url is read as
		// authority and path.
		int schemeEnd = url.indexOf("://");
		int index = 0;
		comp[index++] = (schemeEnd>=0)?url.substring(0,schemeEnd):null;
		int hostStart = (schemeEnd>=0)? (schemeEnd+"://".length()):0;
		int pathStart = url.indexOf("/",hostStart);
		String authority = (pathStart>=0)?url.substring(hostStart,pathStart):url.substring(hostStart);
		if(splitPort){
			int sep=authority.indexOf(':');
			comp[index++] = (sep>=0)?authority.substring(0,sep):authority;
			comp[index++] = (sep>=0)?authority.substring(sep+1):null;
		}else comp[index++] = authority;
		comp[index++] = (pathStart>=0)?url.substring(pathStart):"/";
		return comp;
	}
	public static String queryParam(String param,String value){
		boolean valid=ByteUtil.isNotEmpty(param) && ByteUtil.isNotEmpty(value);
		return valid?"&"+param+"="+value:"";
	}
	public static String longQueryParam(String param,long value){
		// Values of zero or less are dropped, e.g. ("n",0) gives "".
		boolean valid=ByteUtil.isNotEmpty(param) && value>0;
		return valid?"&"+param+"="+value:"";
	}
	/**
	 * Utility to create a source of query parameters
	 * @see <code>ItemIterator</code>
	 */
	public static ItemIterator createSource(String query){
		return new QueryParamIterator(query);
	}
}
