/*
 * Reads the words for one language from the /languagePack.xml resource with the kXML pull parser
 * and returns them as a key-to-text Hashtable. The constructor does all the parsing, so getWords
 * only hands back the finished table. The file needs a root norbevio element whose children are
 * language elements; only the one whose first attribute equals the requested code supplies word
 * entries.
 */
package com.norbevio.data;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;

public final class LanguageLoader {
    private Hashtable words = new Hashtable();
    private String language;

    public LanguageLoader(String lang) {
        language = lang;
        loadWords();
    }

    public final Hashtable getWords() {
        return words;
    }

    /**
     * A missing resource, a null language code or any parse error each leave the table with
     * whatever was read so far, often nothing; exceptions are swallowed, so callers can't tell
     * these cases apart.
     */
    private void loadWords() {
        InputStream is = null;
        Reader reader = null;

        if ((is = getClass().getResourceAsStream("/languagePack.xml")) != null) {
            try {
                KXmlParser parser = new KXmlParser();
                reader = new InputStreamReader(is);
                parser.setInput(reader);

                // Parse the file
                parser.nextTag();
                parser.require(KXmlParser.START_TAG, null, "norbevio");

                // Only the block whose first attribute equals the requested language is read; the
                // others are skipped whole.
                while (parser.nextTag() == KXmlParser.START_TAG) {
                    if (parser.getName().equals("language") && parser.getAttributeValue(0).equals(language)) {
                        while (parser.nextTag() == KXmlParser.START_TAG) {
                            if (parser.getName().equals("word")) {
                                // Attributes are read by position, not by name: attribute 0 is the
                                // key and attribute 1 the text. A repeated key keeps the later
                                // text.
                                words.put(parser.getAttributeValue(0), parser.getAttributeValue(1));
                                // Steps to the word's end tag, so the inner nextTag lands on the
                                // next word or on the language end tag, which ends the inner loop.
                                parser.nextTag();
                            }
                        }
                    } else {
                        parser.skipSubTree();
                    }
                }
                parser.nextTag();
                parser.require(KXmlParser.END_TAG, null, "norbevio");
            } catch (Exception e) {
            } finally {
                // Reader and stream each close in their own try, so a failure closing one still
                // lets the other close.
                try {
                    if (reader != null) {
                        try {reader.close(); reader = null;} catch (Exception e) {}
                    }
                    if (is != null) {
                        try {is.close(); is = null;} catch (Exception e) {}
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
