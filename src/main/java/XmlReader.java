/*
 * Reads the Reader one character ahead and tracks line and column only for error messages. It
 * keeps a stack of open start tags so that each end tag can be checked against the innermost one.
 * nextToken first hands back any token held by nextTag (peeked) or by a self-closing tag
 * (pendingEnd), and only then reads more input. Text runs to the next '<' or to the end of input.
 * Attributes are collected into the StartTag's Vector while the tag is read.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * The game's own small XML reader. nextToken() hands out the document one token at a time: a start
 * tag (StartTag, type 64), an end tag (EndTag, 16), text (128) and, last, the end of the document
 * (8). Declarations and comments are skipped and an empty tag gives a start and an end tag.
 * nextTag() looks ahead past text to the next tag or the end, and leaves that token for the next
 * nextToken(). Malformed input throws ParseFailure with its line and column.
 */
public final class XmlReader {
    private final Reader source;
    /**
     * One character of lookahead, or -1 at end of input. The constructor primes it so every method
     * can test the next character before consuming it.
     */
    private int next;
    private int line = 1;
    private int column = 0;
    /**
     * The token found by nextTag, returned again by the next nextToken call.
     */
    private Token peeked;
    /**
     * The EndTag made by a self-closing tag such as <a/>, returned by the call after the one that
     * returned its StartTag.
     */
    private Token pendingEnd;
    /**
     * StartTags not yet closed; the last element is the innermost.
     */
    private final Vector openTags = new Vector();

    public XmlReader(Reader source) throws IOException {
        this.source = source;
        this.next = source.read();
    }

    public Token nextTag() throws IOException {
        Token token = nextToken();
        while (token.kind == 128) {
            token = nextToken();
        }
        this.peeked = token;
        return token;
    }

    public Token nextToken() throws IOException {
        // peeked is checked before pendingEnd. Both can be set at once: if nextTag stops on <a/>,
        // peeked holds the start tag and pendingEnd its end, so they still come out start first,
        // then end.
        Token token = this.peeked != null ? this.peeked : this.pendingEnd;
        if (token != null) {
            this.peeked = null;
            // pendingEnd is cleared only when it was the token returned, so handing back a peeked
            // token cannot drop a queued end tag.
            if (token == this.pendingEnd) {
                this.pendingEnd = null;
            }
            return token;
        }
        // At end of input, any tag still open is an error; otherwise each call from here on
        // returns a fresh end-of-document token.
        if (this.next == -1) {
            if (!this.openTags.isEmpty()) {
                throw fail("unclosed tag <" + open().name + ">");
            }
            return new Token(8, null);
        }
        // Whitespace between tags also comes back as text; nextTag is what skips it.
        if (this.next != '<') {
            StringBuffer text = new StringBuffer();
            while (this.next != -1 && this.next != '<') {
                text.append((char) read());
            }
            return new Token(128, text.toString());
        }
        read();
        // The '<' has been consumed. A following '?' or '!' starts a declaration or comment, which
        // is skipped before recursing for the token after it.
        if (this.next == '?' || this.next == '!') {
            skipMarkup();
            return nextToken();
        }
        if (this.next == '/') {
            read();
            String name = readName();
            skipSpace();
            expect('>');
            // An end tag must name the innermost open tag, so <a><b></a> fails at </a>.
            if (this.openTags.isEmpty() || !open().name.equals(name)) {
                throw fail("unexpected end tag </" + name + ">");
            }
            return close();
        }
        StartTag tag = new StartTag(readName(), new Vector());
        skipSpace();
        while (this.next != '>' && this.next != '/') {
            String attribute = readName();
            skipSpace();
            expect('=');
            skipSpace();
            int quote = read();
            // The opening quote is consumed, and the value runs to the same quote character, so a
            // single quote inside double quotes is kept. Characters are appended as read, with no
            // entity decoding.
            if (quote != '"' && quote != '\'') {
                throw fail("attribute value without quotes");
            }
            StringBuffer value = new StringBuffer();
            while (this.next != quote) {
                if (this.next == -1) {
                    throw fail("unexpected end of document");
                }
                value.append((char) read());
            }
            read();
            tag.attributes.addElement(new Attribute(attribute, value.toString()));
            skipSpace();
        }
        // The tag is pushed before checking for '/' so that close() can pop it straight away for a
        // self-closing tag.
        this.openTags.addElement(tag);
        // This read consumes either '>' or the '/' of a self-closing tag. The StartTag is returned
        // now and its EndTag waits in pendingEnd.
        if (read() == '/') {
            expect('>');
            this.pendingEnd = close();
        }
        return tag;
    }

    private EndTag close() {
        StartTag tag = open();
        this.openTags.removeElementAt(this.openTags.size() - 1);
        return new EndTag(16, tag, null, tag.name);
    }

    /** The innermost tag not yet closed. */
    private StartTag open() {
        return (StartTag) this.openTags.lastElement();
    }

    private void skipMarkup() throws IOException {
        // Only "<!-" counts as a comment. There a '>' ends the markup only right after two or more
        // consecutive dashes, so "<!-- a > b -->" is skipped whole. A declaration ends at its
        // first '>'.
        boolean comment = read() == '!' && this.next == '-';
        int dashes = 0;
        while (this.next != '>' || (comment && dashes < 2)) {
            if (this.next == -1) {
                throw fail("unexpected end of document");
            }
            dashes = read() == '-' ? dashes + 1 : 0;
        }
        read();
    }

    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        // A name stops at markup characters, quotes and whitespace; an empty name is an error.
        while (this.next != -1 && "<>/=\"' \t\r\n".indexOf(this.next) < 0) {
            name.append((char) read());
        }
        if (name.length() == 0) {
            throw fail(this.next == -1 ? "unexpected end of document" : "name expected");
        }
        return name.toString();
    }

    private void skipSpace() throws IOException {
        while (this.next == ' ' || this.next == '\t' || this.next == '\r' || this.next == '\n') {
            read();
        }
    }

    private void expect(char wanted) throws IOException {
        if (this.next != wanted) {
            throw fail("'" + wanted + "' expected");
        }
        read();
    }

    /**
     * Returns the current character and advances. A newline raises line and resets column, so
     * column counts the characters consumed on the current line.
     */
    private int read() throws IOException {
        int current = this.next;
        if (current == '\n') {
            this.line++;
            this.column = 0;
        } else {
            this.column++;
        }
        this.next = this.source.read();
        return current;
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw fail(...)" and the
     * compiler sees that branch end.
     */
    private ParseFailure fail(String reason) {
        return new ParseFailure(reason, null, this.line, this.column);
    }
}
