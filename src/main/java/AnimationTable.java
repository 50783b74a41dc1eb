/*
 * Builds a table of named animation clips from the XML resource /res/animations.xml and uses it to
 * drive M3G AnimationControllers. The constructor reads the whole file once. At each top-level
 * group tag (insect, vikram, shakal or enemy) it records the table index where that group begins,
 * and readGroup then appends one entry per clip with a name of the form group.tag, a start and a
 * length. findActionIndex and playAction later pick a group base, from a name prefix or a type
 * code, and scan forward from it for the first matching name. Both write the shared public
 * groupBase field as they go.
 */
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.m3g.AnimationController;

public final class AnimationTable {
    /**
     * Used only while the constructor parses; it is cleared to null afterwards.
     */
    private XmlReader reader;
    private String resourcePath = "/res/animations.xml";
    /**
     * Parallel arrays indexed by entry: actionNames holds names such as vikram.actionWalkF,
     * clipStarts the scaled start frame and clipLengths the scaled end minus the start. Their 126
     * slots bound how many clips the file can hold.
     */
    private String[] actionNames;
    public String currentValue;
    private char[] valueChars;
    private int[] clipStarts;
    public int[] clipLengths;
    /**
     * Next free entry index. It only grows while parsing, so a group's base is the count at the
     * moment its tag is met, before readGroup appends its entries.
     */
    private byte count = 0;
    public Token currentTag;
    public Attribute currentAttribute;
    private boolean escaped;
    /**
     * Index of each group's first entry, where the searches below start.
     */
    private byte insectBase;
    private byte vikramBase;
    private byte shakalBase;
    private byte enemyBase;
    /**
     * Written by both lookups as a side effect, so it holds the base used by the last call.
     */
    public byte groupBase = 0;

    public AnimationTable() {
        this.escaped = false;
        this.currentTag = null;
        this.actionNames = new String[126];
        this.clipStarts = new int[126];
        this.clipLengths = new int[126];
        this.loadAnimations(this.resourcePath);
        this.reader = null;
    }

    private void loadAnimations(String path) {
        InputStreamReader input = new InputStreamReader(this.getClass().getResourceAsStream(path));
        try {
            this.reader = new XmlReader(input);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Top-level tokens are read until one of kind 8. Tags of kind 64 with a group name
            // start a group, and every other token is skipped.
            while((this.currentTag = this.reader.nextToken()).kind != 8) {
                if (this.currentTag.kind == 64) {
                    String tagName = this.currentTag.getName();
                    if (tagName.equals("insect")) {
                        this.insectBase = this.count;
                        this.readGroup(this.reader, "insect");
                    }

                    if (tagName.equals("vikram")) {
                        this.vikramBase = this.count;
                        this.readGroup(this.reader, "vikram");
                    }

                    if (tagName.equals("shakal")) {
                        this.shakalBase = this.count;
                        this.readGroup(this.reader, "shakal");
                    }

                    if (tagName.equals("enemy")) {
                        this.enemyBase = this.count;
                        this.readGroup(this.reader, "enemy");
                    }
                }

                this.currentTag = null;
            }

            this.reader = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after parsing, including after an IOException is caught above.
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readGroup(XmlReader source, String group) throws IOException {
        Token token;
        // Each entry is a tag, the token after it, then a token of kind 128 whose text holds the
        // frame numbers. Only tags of kind 64 produce an entry, and a kind 16 tag with the group's
        // own name ends the group.
        while((token = source.nextTag()).kind != 8) {
            String name = token.getName();
            int kind;
            if ((kind = token.kind) == 16 && name.equals(group)) {
                return;
            }

            token = source.nextToken();
            if (kind == 64) {
                // The first item of the token after the tag, if it has any, goes to
                // currentAttribute, and each later entry overwrites it.
                if (token.size() != 0) {
                    this.currentAttribute = token.getItem(0);
                }

                if ((token = source.nextToken()).kind == 128) {
                    String text = token.text;
                    this.valueChars = text.toCharArray();
                    // The group and tag are joined so that suffix and prefix searches can match,
                    // for example vikram and actionWalkF give vikram.actionWalkF. The count
                    // advances only when text is found.
                    this.actionNames[this.count] = group + "." + name;
                    int end = 0;
                    int start = 0;
                    int field = 0;

                    // Comma-separated frame numbers: first is the start frame, second the end frame
                    for(int i = 0; i <= text.length(); ++i) {
                        // The end of the text closes the last field as a comma would, so "10,40"
                        // gives the start 10 and the end 40.
                        if (i < text.length() && this.valueChars[i] != ',' && !this.escaped) {
                            ++end;
                        } else {
                            // The raw substring must parse as an integer, or Integer.parseInt
                            // throws NumberFormatException out of the constructor; an empty field
                            // such as the one in "10,,40" does this. Fields after the second are
                            // cut out but never parsed.
                            this.currentValue = text.substring(start, end);
                            if (field == 0) {
                                this.clipStarts[this.count] = (int)(Integer.parseInt(this.currentValue) * 33.33);
                            }

                            if (field == 1) {
                                // For the text 10,40 the start is (int)(10 * 33.33) = 333 and the
                                // end is (int)(40 * 33.33) = 1333, so the stored length is 1000.
                                // With only one field the length slot keeps its earlier value,
                                // which is 0 in a fresh table.
                                this.clipLengths[this.count] = (int)(Integer.parseInt(this.currentValue) * 33.33) - this.clipStarts[this.count];
                            }

                            // Skips the comma, so the next field begins one character after this
                            // field's end.
                            start = end + 1;
                            ++end;
                            ++field;
                        }
                    }

                    ++this.count;
                    this.escaped = false;
                }
            }
        }
    }

    /**
     * Maps an action code to a clip name suffix and returns the first index, from the base of the
     * group that prefixes name, whose entry starts with name and ends with that suffix. Codes 5, 8
     * and 11 all give actionAttack1Start, and likewise 6, 9, 12 and 7, 10, 13; any unlisted code
     * falls back to actionIdle1.
     */
    public final int findActionIndex(byte action, String name) {
        String actionName;
        switch(action) {
            case 1:
                actionName = "actionIdle1";
                break;
            case 2:
                actionName = "actionIdle2";
                break;
            case 3:
                actionName = "actionWalkF";
                break;
            case 4:
                actionName = "actionWalkB";
                break;
            case 5:
                actionName = "actionAttack1Start";
                break;
            case 6:
                actionName = "actionAttack1Return";
                break;
            case 7:
                actionName = "actionAttack1Complete";
                break;
            case 8:
                actionName = "actionAttack1Start";
                break;
            case 9:
                actionName = "actionAttack1Return";
                break;
            case 10:
                actionName = "actionAttack1Complete";
                break;
            case 11:
                actionName = "actionAttack1Start";
                break;
            case 12:
                actionName = "actionAttack1Return";
                break;
            case 13:
                actionName = "actionAttack1Complete";
                break;
            case 14:
                actionName = "actionDefence1";
                break;
            case 15:
                actionName = "actionDefence1Complete";
                break;
            case 16:
                actionName = "actionDefence2";
                break;
            case 17:
                actionName = "actionDefence2Complete";
                break;
            case 18:
                actionName = "actionRoll";
                break;
            case 19:
                actionName = "actionInjury";
                break;
            case 20:
                actionName = "actionDie";
                break;
            case 21:
                actionName = "actionSpecial";
                break;
            default:
                actionName = "actionIdle1";
        }

        // A name matching no group prefix starts the search at entry 0.
        this.groupBase = 0;
        if (name.startsWith("vikram")) {
            this.groupBase = this.vikramBase;
        } else if (name.startsWith("insect")) {
            this.groupBase = this.insectBase;
        } else if (name.startsWith("shakal")) {
            this.groupBase = this.shakalBase;
        } else if (name.startsWith("enemy")) {
            this.groupBase = this.enemyBase;
        }

        // For example, action 3 with the name vikram starts at vikramBase and returns the first
        // vikram.actionWalkF. The scan is not bounded by the group, so it can run on into the
        // entries of later groups.
        for(byte i = this.groupBase; i < this.actionNames.length; ++i) {
            if (this.actionNames[i].startsWith(name) && this.actionNames[i].endsWith(actionName)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Plays the first clip whose name ends with actionName, searching from the base chosen by
     * type; 0, 2 and any unlisted type use the insect base. It returns the clip length, the same
     * amount it adds to time for the end of the interval.
     */
    public final int playAction(byte type, String actionName, AnimationController controller, float time) {
        this.groupBase = 0;
        switch(type) {
            case 0:
            case 2:
                this.groupBase = this.insectBase;
                break;
            case 1:
                this.groupBase = this.vikramBase;
                break;
            case 3:
                this.groupBase = this.enemyBase;
                break;
            case 4:
                this.groupBase = this.shakalBase;
                break;
            default:
                this.groupBase = this.insectBase;
        }

        for(byte i = this.groupBase; i < this.actionNames.length; ++i) {
            if (this.actionNames[i].endsWith(actionName)) {
                // The controller is active from time to time plus the clip length, and setPosition
                // puts the clip's start at world time time. For a start of 333, a length of 1000
                // and a time of 5000, the interval is 5000 to 6000 with the sequence at 333 at
                // 5000.
                controller.setActiveInterval((int)time, (int)(time + this.clipLengths[i]));
                controller.setPosition(this.clipStarts[i], (int)time);
                return this.clipLengths[i];
            }
        }

        return 0;
    }
}
