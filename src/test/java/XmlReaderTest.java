/*
 * Feeds the reader small XML strings and checks the tokens it returns, the messages of its
 * failures, and how name lookups pass through nested scopes. The token kinds the asserts use are
 * 64 for a start tag, 16 for an end tag and 8 for the end of the input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

/**
 * The game's XML reader, its ParseFailure, and NameScope.
 */
public class XmlReaderTest {

    @Test
    public void tokensComeInDocumentOrderAndNextTagLooksAhead() throws IOException {
        // Neither the declaration nor the comment, which holds a '>', gives a token, so the first
        // token is the start tag a.
        XmlReader reader = new XmlReader(new StringReader("<?xml version=\"1.0\"?><!-- a > b --><a k='v'>\n <b/>10,40</a>"));
        Token start = reader.nextToken();
        assertEquals(64, start.kind);
        assertEquals("a", start.getName());
        assertEquals(1, start.size());
        assertEquals("v", start.getItem(0).value);
        Token tag = reader.nextTag();
        assertEquals("b", tag.getName());
        // nextTag skips the whitespace text before b, and the next nextToken returns that same
        // token again.
        assertSame(tag, reader.nextToken());
        EndTag end = (EndTag) reader.nextToken();
        assertEquals(16, end.kind);
        // The self-closing b also yields an end tag, and its parent is b's start tag.
        assertSame(tag, end.parent);
        assertEquals("10,40", reader.nextToken().text);
        assertEquals("a", reader.nextTag().getName());
        reader.nextToken();
        assertEquals(8, reader.nextToken().kind);
    }

    @Test
    public void malformedInputFailsWithItsLineAndColumn() throws IOException {
        // Positions are line:column of the character where reading stops: column 7 is the '>' of
        // </a>, column 8 is the unquoted 1, and 1:3 is the last character of "<a>".
        String[] documents = {"<a>\n<b></a>", "<a>\n  <b x=1/>", "<a>"};
        String[] messages = {"unexpected end tag </a> @2:7", "attribute value without quotes @2:8", "unclosed tag <a> @1:3"};
        for (int i = 0; i < documents.length; i++) {
            XmlReader reader = new XmlReader(new StringReader(documents[i]));
            try {
                while (reader.nextToken().kind != 8) {
                }
                fail(documents[i]);
            } catch (ParseFailure failure) {
                assertEquals(messages[i], failure.getMessage());
            }
        }
        // With null arguments the message is "ParseException" followed by the position.
        assertEquals("ParseException @3:14", new ParseFailure(null, null, 3, 14).getMessage());
    }

    @Test
    public void aScopeShadowsItsParentsAndFallsBackToThem() {
        // A lookup tries each scope and then its parents, and gives null if no scope binds the
        // name.
        NameScope root = new NameScope(NameScope.EMPTY, "x", "root");
        NameScope child = new NameScope(new NameScope(root, "y", "middle"), "x", "child");
        assertEquals("child", child.lookup("x"));
        assertEquals("middle", child.lookup("y"));
        assertEquals("root", root.lookup("x"));
        assertNull(child.lookup("z"));
    }
}
