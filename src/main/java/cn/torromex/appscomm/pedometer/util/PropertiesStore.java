/*
 * Keeps two in-memory Properties tables, for heights and for weights. They are loaded from files
 * in the app's files directory and used to convert between metric and imperial values. loadTables
 * must run first, because until then every lookup returns null. A missing height file is seeded
 * from a bundled raw resource, while a missing weight file is created empty. The conversions can
 * add reverse entries, but those changes are made only in memory.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.Context;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesStore {
    private final static Class clazz = PropertiesStore.class;
    private static PropertiesStore instance = new PropertiesStore();
    /**
     * Read once when the eager singleton is built; if it is null then, loadFile loads nothing.
     */
    private Context context = GlobalApp.getInstance();
    private static Properties heightTable = new Properties();
    private static Properties weightTable = new Properties();

    private PropertiesStore() {
    }

    public static PropertiesStore getInstance() {
        return instance;
    }

    public void loadTables() {
        loadFile("HeightWeightUtil", heightTable);
        loadFile("WeightWeightUtil", weightTable);
    }

    /**
     * Any failure is logged and swallowed, leaving the table with whatever had been loaded,
     * possibly nothing.
     */
    private void loadFile(String filename, Properties properties) {
        try {
            if (context != null) {
                File file = new File(context.getFilesDir() + "/" + filename);
                OutputStream fileOutputStream;
                if (!file.exists()) {
                    file.createNewFile();
                    // the height table is first copied from the bundled raw resource
                    if (properties == heightTable) {
                        InputStream inputStream = context.getResources().openRawResource(R.raw.heighttable);
                        fileOutputStream = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, length);
                            }
                        } catch (IOException e) {
                            // A partial copy is not kept, so the next launch seeds the table again.
                            file.delete();
                            throw e;
                        } finally {
                            inputStream.close();
                            fileOutputStream.close();
                        }
                    }
                }
                // A newly created weight file is empty, so the weight table starts with no
                // entries.
                FileInputStream inputStream = new FileInputStream(file);
                properties.load(new InputStreamReader(inputStream, "utf-8"));
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.infoClass(clazz, e.getMessage());
        }

    }

    public String getHeightValue(String key) {
        return heightTable.getProperty(key);
    }

    public void putHeightValue(String key, String value) {
        heightTable.setProperty(key, value);
    }

    public String getWeightValue(String key) {
        return weightTable.getProperty(key);
    }

    /**
     * Reverse lookup by value. With duplicate values, which key comes back follows Hashtable
     * iteration order. A null value throws NullPointerException.
     */
    public String findWeightKey(String value) {
        for (Object key : weightTable.keySet()) {
            if (value.equals(weightTable.getProperty((String) key))) {
                return (String) key;
            }
        }
        return null;
    }

    public void putWeightValue(String key, String value) {
        weightTable.setProperty(key, value);
    }

    /**
     * Out-of-range heights fall back to 170. The key is the float's string form, for example
     * 170.0; the returned feet.inches text (e.g. "5.10", five feet ten) is also stored as a key
     * mapping back. A missing key yields "0.0".
     */
    public String lookupHeight(float height) {
        if ((height < 90) || (height > 240.9)) {
            height = 170;
        }
        try {
            // With no entry for the key, the value is null and setProperty throws
            // NullPointerException, which the catch handles.
            String keyAndValue = getHeightValue(height + "");
            putHeightValue(keyAndValue, height + "");
            return keyAndValue;
        } catch (Exception e) {
            e.printStackTrace();
            return "0.0";
        }
    }

    /**
     * Looks feet.inches text ("5.10" is five feet ten) up in the height table; values outside 3.0
     * to 7.11 fall back to 5.6. Failure returns 0.
     */
    public float feetInchesToCm(String feetInches) {
        try {
            // The range check uses the parsed number but the lookup uses the text: "5.10" parses
            // as 5.1 and passes, then is looked up as "5.10". A non-numeric string or a missing
            // entry returns 0.
            if (Float.parseFloat(feetInches) < 3.0f || Float.parseFloat(feetInches) >= 8.0f) {
                feetInches = "5.6";
            }
            return Float.parseFloat(getHeightValue(feetInches));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public float kgToPounds(float weight, boolean changeImperial) {
        double pound = 2.2046226;
        float imperial = 70;
        try {
            // For 60 kg, 60 × 2.2046226 = 132.277… and truncates to 132.2. Results under 70, such
            // as 66.1 from 30 kg, are raised to 70.
            imperial = roundToTenth(weight * pound);
            if (imperial < 70) {
                imperial = 70;
            }
            if (changeImperial) {
                // Stores kg text mapping to pounds text, e.g. "60.0" to "132.2".
                putWeightValue(weight + "", imperial + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return imperial;
    }

    public float poundsToKg(float pounds, boolean changeMetric) {
        float kg = 0;
        double kilogram = 0.4535924;
        try {
            // For 150 lb, 150 × 0.4535924 = 68.03886 and truncates to 68.0. For 1000 lb the result
            // is 453.5, which is capped to 400.9.
            kg = roundToTenth(pounds * kilogram);
            if (kg > 400) {
                kg = 400.9f;
            }
            if (changeMetric) {
                // Stores the rounded kg text mapping to the input pounds, e.g. "68.0" to "150.0".
                putWeightValue(kg + "", pounds + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return kg;
    }

    // truncates to one decimal place
    private float roundToTenth(double number) {
        // The int cast truncates toward zero, so -1.25 becomes -1.2.
        int newNumber = (int) (number * 10);
        return newNumber / 10f;
    }
}
