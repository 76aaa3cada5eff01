// Stands in for the host app's map of url parameters, which the SDK fills (the url under "to")
// before it asks for the host's web page.
package com.weltetia.jdsdk.utils;

import java.util.HashMap;

public class URLParamMap extends HashMap<String, String> {
}
