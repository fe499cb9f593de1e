/*
 * A JSON object: json-simple's JSONObject under this library's name.
 */
package im.getsocial.lib.json;

import org.json.simple.JSONObject;

public class JsonObject extends JSONObject {
}
