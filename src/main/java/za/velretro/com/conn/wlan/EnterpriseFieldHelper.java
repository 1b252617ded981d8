/*
 * On the first getInstance call, looks up eight named public fields of WifiConfiguration and the
 * setValue method of its nested EnterpriseField class, then reuses them for every later write.
 * setFieldValue maps a name to its cached Field, reads that field's EnterpriseField object from
 * the given configuration and invokes setValue on it, so the value is written into that
 * configuration. A name outside the eight, or one whose field was not found, returns false and
 * leaves the configuration unchanged.
 */
package za.velretro.com.conn.wlan;

import android.net.wifi.WifiConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Sets the enterprise fields of a WifiConfiguration through reflection
public final class EnterpriseFieldHelper {
    private final String enterpriseFieldClassName = "android.net.wifi.WifiConfiguration$EnterpriseField";
    private Method setValueMethod = null;
    private boolean allFieldsFound;

    /**
     * The names setFieldValue accepts, compared case-sensitively; each slot's field stays null
     * until the constructor matches it.
     */
    private ReflectedField[] fields = {
            new ReflectedField(this,"eap"),
            new ReflectedField(this,"phase2"),
            new ReflectedField(this, "identity"),
            new ReflectedField(this,"anonymous_identity"),
            new ReflectedField(this,"ca_cert"),
            new ReflectedField(this,"client_cert"),
            new ReflectedField(this,"password"),
            new ReflectedField(this,"private_key")
    };


    private EnterpriseFieldHelper() {
        try {
            Class<?> classEnterpriseField = null;
            // Get all the field from WifiConfiguration
            Field[] list = WifiConfiguration.class.getFields();
            // Matches by exact name among the public fields; a name with no such field leaves its
            // slot null.
            for (Field f : list) {
                for (ReflectedField rf:fields) {
                    if (f.getName().equals(rf.name)) {
                        rf.field = f;
                        break;
                    }
                }
            }
            // Starts true, and any null slot clears it.
            this.allFieldsFound = true;
            for (ReflectedField rf:fields) {
                if (rf.field == null) {
                    this.allFieldsFound = false;
                }
            }
            classEnterpriseField = Class.forName(this.enterpriseFieldClassName);
            // Get all the methods of EnterpriseField
            Method[] methodList = classEnterpriseField.getMethods();
            // Takes the first public method named setValue, without checking its parameters.
            for (Method m : methodList) {
                if (m.getName().equals("setValue")) {
                    this.setValueMethod = m;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static EnterpriseFieldHelper instance = null;
    /**
     * Creates the single instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static EnterpriseFieldHelper getInstance() {
        if (instance == null) {
            instance = new EnterpriseFieldHelper();
        }

        return instance;
    }

    // Returns true only if the named field was found and its value was set
    final boolean setFieldValue(String fieldName, String value, WifiConfiguration config) {
        Field field1 = null;
        boolean success = true;

        // Linear search over the eight entries; fieldName must be non-null because equals is
        // called on it.
        for (ReflectedField rf:fields) {
            if (fieldName.equals(rf.name)) {
                field1 = rf.field;
                break;
            }
        }
        if (field1 != null) {
            try {
                // For example, with fieldName "identity" this reads the config's identity
                // EnterpriseField object and calls its setValue with value.
                Object enterpriseFieldIdentity = field1.get(config);
                setValueMethod.invoke(enterpriseFieldIdentity, value);
                return success;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                success = false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                success = false;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            // Either an unknown name, or a known name whose field was not found during
            // construction.
            success = false;
        }

        return success;
    }
}
