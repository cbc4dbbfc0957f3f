/*
 * Iterates the name=value pairs of a URL's query. The constructor keeps the text after the first
 * '?' in the third part of the split URL. Each hasNext call consumes '&'-separated pieces until
 * one parses into a pair with a non-empty name and value, which next then hands over.
 */
package unnamed;

public class QueryParamIterator
  implements ItemIterator
{
  private String remaining;
  private NameValuePair nextParam;

  public QueryParamIterator(String fullUrl)
  {
    String[] urlParts = UrlUtils.splitUrl(fullUrl, false);

    String query = urlParts[2];

    remaining = extractQuery(query);
    nextParam = null;
  }

  public boolean hasNext()
  {
    int pos = -1;
    String current = null;

    while (ByteUtil.isNotEmpty(remaining))
    {
      // 38 is '&'; the last piece takes the rest of the text and sets remaining to null.
      pos = remaining.indexOf(38);
      current = remaining.substring(0, pos >= 0 ? pos : remaining.length());
      remaining = (pos >= 0 ? remaining.substring(pos + 1) : null);
      if (parsePair(current)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null unless hasNext() just returned true; each pair is handed out only once.
   */
  public Object next()
  {
    NameValuePair param = nextParam;
    nextParam = null;
    return param;
  }

  private String extractQuery(String query)
  {
    if (ByteUtil.isNotEmpty(query)) {
      // 63 is '?'; a part without one yields no parameters.
      int queryPos = query.indexOf(63);
      if (queryPos >= 0) {
        query = query.substring(queryPos + 1);
      }
      else
        query = null;
    }
    else {
      query = null;
    }
    return query;
  }

  private boolean parsePair(String pair)
  {
    // 61 is '='; the split happens at the first one, so 'a=b=c' gives name a and value b=c.
    int pos = pair.indexOf(61);
    if (pos >= 0) {
      String key = pair.substring(0, pos);
      String value = pair.substring(pos + 1);

      boolean validPair = (ByteUtil.isNotEmpty(key)) && (ByteUtil.isNotEmpty(value));

      if (validPair) {
        nextParam = new NameValuePair(key, value);
      }

      return validPair;
    }
    return false;
  }
}
