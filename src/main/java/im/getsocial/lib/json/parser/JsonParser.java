/*
 * Parses JSON text with json-simple. JSON objects come back as JsonObject unless the given
 * ContainerFactory makes other containers.
 */
package im.getsocial.lib.json.parser;

import im.getsocial.lib.json.JsonObject;

import org.json.simple.JSONArray;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.List;
import java.util.Map;

public class JsonParser {
    private static final ContainerFactory DEFAULT_FACTORY = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JsonObject();
        }

        @Override
        public List creatArrayContainer() {
            return new JSONArray();
        }
    };

    /**
     * @throws IllegalArgumentException when the text is not valid JSON
     */
    public Object parse(String text, ContainerFactory containerFactory) {
        try {
            return new JSONParser().parse(text, containerFactory == null ? DEFAULT_FACTORY : containerFactory);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid JSON: " + text, e);
        }
    }
}
