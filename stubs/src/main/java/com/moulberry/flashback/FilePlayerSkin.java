// Stand-in for Flashback (FilePlayerSkin): a skin read from a PNG file and loaded as a texture.
package com.moulberry.flashback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

public class FilePlayerSkin {
    public final String path;
    private final class_8685 skin;

    public FilePlayerSkin(String path) throws IOException {
        this.path = path;
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) throw new IOException("Not a readable image: " + path);
        class_2960 id = class_2960.method_60654("flashback:skin/" + UUID.nameUUIDFromBytes(path.getBytes()));
        class_310 client = class_310.method_1551();
        if (client != null) client.method_1531().method_4616(id, new class_1044(image.getWidth(), image.getHeight()));
        this.skin = new class_8685(id);
    }

    public class_8685 getSkin() { return skin; }
}
