/*
 * Pairs a field name with its EnterpriseFieldHelper and a Field that starts unset.
 */
package za.velretro.com.conn.wlan;

import java.lang.reflect.Field;

final class ReflectedField {
	final EnterpriseFieldHelper helper;
	Field field;
	String name;

	ReflectedField(EnterpriseFieldHelper object, String desc) {
		helper = object;
		name = desc;
	}

}
