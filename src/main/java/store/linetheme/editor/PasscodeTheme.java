/*
 * Reads string values from the "passcode" section of a theme directory's theme.json. Each public
 * method follows the same steps: open themeDir/theme.json, decode it as UTF-8, join its lines,
 * parse one JSONObject, look up passcode, then read one key. For the two "number" getters that end
 * in "normal", it instead reads a nested object and its "normal" entry. Nothing is cached, so each
 * call rereads the file and sees its current contents. The section lookup and each key lookup sit
 * in their own try blocks that turn JSONException into null, and a final catch turns any other
 * failure into null, so null is the only failure signal.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static getters and no fields, so calls need no setup and can come in any order.
 */
public class PasscodeTheme {

    /**
     * Returns passcode > background.color; null if the file, the section or the key is missing or
     * unreadable.
     */
    public static String getPasscodeBackgroundColor (String themeDir) {
        String data = null;
        try {
            // Opening throws FileNotFoundException when themeDir has no theme.json; the catch at
            // the end of the method turns that into null.
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            // Line terminators are dropped as lines are appended, so the parser sees the file as
            // one continuous line.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            // Parsing fails for text that is not a single JSON object, for example a top-level
            // array; that exception also ends in the outer catch.
            JSONObject obj = new JSONObject(sb.toString());
            try {
                // The section lookup has its own try, so a theme without passcode returns null
                // from here; the result matches what the outer catch would produce.
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    data = obj2.getString("background.color");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        // Returns the string found, or null if any step failed; an empty string in the file comes
        // back as an empty string, not null.
        return data;
    }

    /**
     * slot selects one of eight keys in the passcode section. Values 1 to 4 read
     * passcodeN.background.image; values 5 to 8 read passcode(N-4).input.image. For example, slot
     * 6 reads "passcode2.input.image". Any other value, including 0 or a negative, matches no
     * branch and returns null.
     */
    public static String getPasscodeImage (String themeDir, int slot) {
        // Starting at null lets each branch leave data untouched when a lookup fails, and it means
        // the chain below needs no final else.
        String data = null;
        try {
            // The file is read and parsed before slot is checked. An out-of-range slot still
            // opens theme.json, and a missing or malformed file returns null for every slot.
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            // Both readers are closed before parsing, so on this path the file handle is released
            // before any JSON error can occur.
            bufferedReader.close();
            isr.close();

            // The text is parsed once here; after that only the key lookup depends on slot.
            JSONObject obj = new JSONObject(sb.toString());

            // The chain is tested from the top and stops at the first match. There is no table
            // from slots to keys, so adding a slot means adding both an else-if branch and its key
            // string here.
            if (slot == 1) {
                try {
                    // The passcode section is looked up again inside every branch rather than once
                    // before the chain, so only the branch that runs touches it.
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode1.background.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } else if (slot == 2) {
                // For slot 2 with {"passcode":{"passcode2.background.image":"p2.png"}}, the slot 1
                // test fails, this branch runs, and "p2.png" is returned.
                try {
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode2.background.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } else if (slot == 3) {
                try {
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode3.background.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } else if (slot == 4) {
                try {
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode4.background.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } else if (slot == 5) {
                try {
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode1.input.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } else if (slot == 6) {
                try {
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode2.input.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } else if (slot == 7) {
                try {
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode3.input.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } else if (slot == 8) {
                // Slot 8 is the last branch; slot 9 or above passes it with data still null.
                try {
                    JSONObject obj2 = obj.getJSONObject("passcode");
                    try {
                        data = obj2.getString("passcode4.input.image");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            }

        } catch (Exception ex) {}

        // Null means slot was outside 1 to 8, the chosen key was absent, or the file or section
        // failed to load.
        return data;
    }

    /**
     * Returns passcode > background.image, the single key for the whole section, which is separate
     * from the numbered passcodeN.background.image keys read by getPasscodeImage.
     */
    public static String getPasscodeBackgroundImage (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    data = obj2.getString("background.image");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns passcode > top.background.color.
     */
    public static String getPasscodeTopBackgroundColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    data = obj2.getString("top.background.color");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns passcode > top.background.image.
     */
    public static String getPasscodeTopBackgroundImage (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    data = obj2.getString("top.background.image");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns passcode > text.color.
     */
    public static String getPasscodeTextColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    data = obj2.getString("text.color");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns passcode > infotext.color. The key is written as one word, "infotext", and must
     * match exactly.
     */
    public static String getPasscodeInfoTextColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    data = obj2.getString("infotext.color");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns passcode > number.text.tintcolor as a direct string, unlike the delete tint, which
     * is read from a nested "normal" entry.
     */
    public static String getPasscodeNumberTextTintColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    data = obj2.getString("number.text.tintcolor");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Walks passcode > number.cancel.text.color > normal. For
     * {"passcode":{"number.cancel.text.color":{"normal":"#333333"}}} it returns "#333333".
     */
    public static String getPasscodeNumberCancelTextColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    // If number.cancel.text.color holds a plain string rather than an object, this
                    // call throws and the catch below sets null, so a flat value at this key is
                    // not returned.
                    JSONObject obj3 = obj2.getJSONObject("number.cancel.text.color");
                    try {
                        data = obj3.getString("normal");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Walks passcode > number.delete.tintcolor > normal, with the same three levels of try as
     * getPasscodeNumberCancelTextColor.
     */
    public static String getPasscodeNumberDeleteTintColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            try {
                JSONObject obj2 = obj.getJSONObject("passcode");
                try {
                    JSONObject obj3 = obj2.getJSONObject("number.delete.tintcolor");
                    try {
                        // Only the "normal" entry is read; any other members of
                        // number.delete.tintcolor are ignored.
                        data = obj3.getString("normal");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

}
