/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a PNG as an Image2D, or an M3G file as one World. Of an M3G file it reads each object's
 * type and user ID and makes the object: a World, Groups and meshes become the World's children,
 * animation controllers and polygon modes objects its find() reaches. Other types are skipped.
 */
public class Loader {
    private static final byte[] M3G_IDENTIFIER = {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

    public static Object3D[] load(String name) throws IOException {
        InputStream stream = Loader.class.getResourceAsStream(name);
        if (stream == null) {
            throw new IOException("no resource " + name);
        }
        try {
            if (name.endsWith(".png")) {
                return new Object3D[] {new Image2D(Image2D.RGBA, Image.createImage(stream))};
            }
            return new Object3D[] {loadWorld(new DataInputStream(stream))};
        } finally {
            stream.close();
        }
    }

    private static World loadWorld(DataInputStream in) throws IOException {
        byte[] identifier = new byte[M3G_IDENTIFIER.length];
        in.readFully(identifier);
        for (int i = 0; i < identifier.length; i++) {
            if (identifier[i] != M3G_IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        World world = null;
        int compression;
        while ((compression = in.read()) != -1) {
            if (compression != 0) {
                throw new IOException("compressed sections are not read");
            }
            int sectionLength = readInt(in);
            readInt(in);
            int left = sectionLength - 13;
            while (left > 0) {
                int type = in.readUnsignedByte();
                int length = readInt(in);
                byte[] data = new byte[length];
                in.readFully(data);
                left -= 5 + length;
                Object3D object = create(type);
                if (object == null) {
                    continue;
                }
                object.setUserID((data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24);
                if (object instanceof World) {
                    world = (World) object;
                } else if (world == null) {
                    throw new IOException("object before the World");
                } else if (object instanceof Node) {
                    world.addChild((Node) object);
                } else {
                    world.references.addElement(object);
                }
            }
            readInt(in);
        }
        if (world == null) {
            throw new IOException("no World in the file");
        }
        return world;
    }

    private static Object3D create(int type) {
        switch (type) {
            case 1:
                return new AnimationController();
            case 8:
                return new PolygonMode();
            case 9:
                return new Group();
            case 14:
                return new Mesh();
            case 16:
                return new SkinnedMesh();
            case 22:
                return new World();
            default:
                return null;
        }
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }
}
