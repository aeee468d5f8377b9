/*
 * Treats a response body as a URL-encoded query string and hands the decoded player_response
 * parameter to the shared parseContent step; a null or empty body yields an EmptyParseResult
 * instead.
 */
package app.connectivity;

import android.net.Uri;
import android.text.TextUtils;

public final class PlayerResponseParser extends BaseResponseParser {

  public PlayerResponseParser(
          RequestMetadata requestMetadata, UrlUtils urlUtils, String linkToken, Callbacks.ParseCallback callback, ParseTimer timer, ReadReporter readReporter) {
    super(requestMetadata, urlUtils, linkToken, callback, timer, readReporter);
  }

  @Override
  public final ParseResult parseResponse(String str) {
    if (TextUtils.isEmpty(str)) {
      return new EmptyParseResult();
    }
    // Prefixing "?" lets Uri.parse read the body as a query: "a=1&player_response=%7B%7D" yields
    // "{}". If the parameter is absent, null is passed on.
    str = "?" + str;
    Uri info = Uri.parse(str);
    str = info.getQueryParameter("player_response");
    return parseContent(str);
  }
}
