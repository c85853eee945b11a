/*
 * Keeps a Cards list as its single string form instead of a JSON array and rebuilds it with the
 * Cards string constructor; other JSON values or list kinds fall back to ListSerializer.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;
import java.util.List;

import org.fenrenex.card.Cards;
import org.fenrenex.json.jsonorg.JSONException;

public class CardsListSerializer extends ListSerializer {

	public CardsListSerializer(JsonSerializer serializer) {
		super(serializer);
	}

	@Override
	protected Object listToJson(List<?> list, Type type) {
		return ((Cards) list).toString();
	}

	@Override
	protected void fillList(Object json, List list, Type type) throws JSONException {
		if((json instanceof String) && (list instanceof Cards)) {
			list.addAll(new Cards((String) json));
		} else {
			super.fillList(json, list, type);
		}
	}
	
}
