/*
 * Maps a Color to a human-readable colour name through one static, lazily built table whose keys
 * are lower-case six-digit hex strings. getColorName drops a leading '#', lowercases the colour's
 * string and returns the table's name when that key is present. On a miss it calls
 * findNearestName, which scans every entry and keeps only those within 39 of the colour on each of
 * red, green and blue. Among those it picks the smallest squared RGB distance and writes the
 * answer back into the same table, so the next lookup of that colour finds it directly. initColors
 * builds the table on the first non-null call, and cached results then sit in it beside the
 * built-in names.
 */
package io.midemex.idea.plugin.util;

import io.midemex.idea.plugin.model.api.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods; the one shared map is both the built-in name table
 * and the cache of nearest-name results, so every method reads or writes that single map.
 */
public final class Colors {

    /**
     * Map of lower-case hex values (without '#') to colour names.
     */
    private static Map<String, String> colors;

    /**
     * Returns null only for a null colour; otherwise it returns a string: an exact table hit, a
     * nearest in-range name, or the placeholder from findNearestName. Example: a colour whose
     * string is "#FF0000" becomes key "ff0000" and returns "Red" without any search.
     */
    public static String getColorName(Color color) {
        // Checked before initColors, so a null argument neither builds the table nor reaches
        // getColorString.
        if (color == null) return null;
        // Lazy build: the table is created on the first non-null call and reused afterwards.
        // findNearestName is reached only from this method, so it always runs after this check has
        // filled the map.
        if (colors == null) initColors();
        // getColorString is read here for the lookup key and read again in findNearestName to
        // build the cache key on a miss.
        String colorHex = color.getColorString();
        // Only one leading '#' is removed, and a string without it is used as is; charAt(0) needs
        // a non-empty string.
        if (colorHex.charAt(0) == '#') colorHex = colorHex.substring(1);
        // Table keys are lower case, so "#5D8AA8" and "#5d8aa8" both reduce to "5d8aa8" and find
        // Rackley.
        colorHex = colorHex.toLowerCase();

        // Every stored value is a non-null string, both built-in names and cached results, so null
        // here means only that the key is absent.
        String name = colors.get(colorHex);
        if(name != null) return name;
        // A miss costs one full scan of the table. findNearestName stores its answer under this
        // colour's key, so a repeat call for the same colour returns at the exact-match step
        // above.
        return findNearestName(color);
    }

    // linear search through colors attempting to find nearest color name;
    // only colours within 40 per channel are considered and the result is cached
    private static String findNearestName(Color color) {
        // Best squared distance so far. The in-window maximum is 4563, well below
        // Integer.MAX_VALUE, so the first in-range entry always replaces this start value.
        int quadVal = Integer.MAX_VALUE;
        // Placeholder that is returned, and cached, when no entry lies inside the per-channel
        // window; it is not null, so callers always receive a string.
        String name = "some name";
        // Iterates the whole map, including names cached by earlier misses. A colour close to one
        // resolved earlier can therefore take that cached name, and that name may itself be the
        // placeholder. HashMap iteration order is unspecified, which matters only for ties; see
        // the strict comparison below.
        for(Map.Entry<String,String> entry : colors.entrySet()) {
            // Cached keys come from colour strings rather than the built-in table, so their length
            // and digits are not fixed by initColors; the try block below absorbs a parse failure.
            String hex = entry.getKey();
            // Channels start at 0 so that every entry yields numbers even when parsing fails;
            // channels parsed before the failure keep their values.
            int r = 0, g = 0, b = 0;
            try {
                // Each key is read as three two-digit hex bytes: "5d8aa8" gives r=0x5d=93,
                // g=0x8a=138, b=0xa8=168. A key shorter than six characters or holding non-hex
                // characters throws, and the empty catch leaves the remaining channels at 0.
                r = Integer.parseInt(hex.substring(0,2), 16);
                // substring's end index is exclusive, so substring(2,4) takes exactly characters 2
                // and 3, the green pair.
                g = Integer.parseInt(hex.substring(2,4), 16);
                b = Integer.parseInt(hex.substring(4,6), 16);
            } catch(Exception e) {}

            // Signed differences run from -255 to 255, so the squares below stay far from int
            // overflow.
            int dr = r - color.getRedInt();
            int dg = g - color.getGreenInt();
            int db = b - color.getBlueInt();
            // Strict bounds on both sides let a channel differ by at most 39. Example: target red
            // 100 accepts entries with red 61 through 139, while an entry with red 140 gives dr=40
            // and is skipped even if green and blue match exactly. This box test runs before the
            // distance, so an entry outside it is never chosen, however small its total distance
            // would be.
            if(dr < 40 && dr > -40 && dg < 40 && dg > -40 && db < 40 && db > -40) {
                // Squared Euclidean distance in RGB, with no square root because only the ordering
                // matters. For dr=3, dg=-4, db=0 it is 9+16+0=25, and inside the window the
                // largest possible value is 3*39*39 = 4563.
                int qVal = dr*dr + dg*dg + db*db;
                // Strict less-than keeps the first entry seen among equal distances. Example:
                // target (255,4,0) scores 16 against both "ff0000" Red and "ff0800" Candy apple
                // red, so whichever the HashMap yields first is kept.
                if (qVal < quadVal) {
                    quadVal = qVal;
                    name = entry.getValue();
                }
            }
        }
        // Caches the result after the loop, so the map is not changed during entrySet iteration,
        // which would make a HashMap iterator throw ConcurrentModificationException. The key drops
        // the first character and lowercases: "#5E8AA8" is stored as "5e8aa8", the same key
        // getColorName builds after stripping '#', so the next call for it is an exact hit.
        colors.put(color.getColorString().substring(1).toLowerCase(), name);
        // Returns either the nearest in-window name or the placeholder; that same value has just
        // been cached, so the search for this colour is not repeated.
        return name;
    }

    /**
     * Assigns a fresh map of built-in hex-to-name entries. It runs only while the field is null;
     * calling it again would throw away every name cached by findNearestName. A key here needs
     * lower-case letters and no '#', matching the normalisation in getColorName, or the exact
     * lookup can never match it.
     */
    private static void initColors() {
        // HashMap gives constant-time exact lookup; because put overwrites, a hex value listed
        // twice would keep only the later name.
        colors = new HashMap<>();
        // Shows the key format the parser in findNearestName expects: six hex digits, two per
        // channel, no '#'; this one reads as 93,138,168.
        colors.put("5d8aa8", "Rackley");
        colors.put("f0f8ff", "Alice blue");
        colors.put("e32636", "Rose madder");
        colors.put("efdecd", "Almond");
        colors.put("e52b50", "Amaranth");
        colors.put("ffbf00", "Fluorescent orange");
        colors.put("ff033e", "American rose");
        colors.put("9966cc", "Amethyst");
        colors.put("a4c639", "Android Green");
        colors.put("f2f3f4", "Munsell");
        colors.put("cd9575", "Antique brass");
        colors.put("915c83", "Antique fuchsia");
        colors.put("faebd7", "Moccasin");
        colors.put("008000", "Office green");
        colors.put("8db600", "Apple green");
        colors.put("fbceb1", "Apricot");
        colors.put("00ffff", "Waterspout");
        colors.put("7fffd4", "Aquamarine");
        colors.put("4b5320", "Army green");
        colors.put("e9d66b", "Hansa yellow");
        colors.put("b2beb5", "Ash grey");
        colors.put("87a96b", "Asparagus");
        colors.put("ff9966", "Atomic tangerine");
        colors.put("a52a2a", "Red brown");
        colors.put("fdee00", "Aureolin");
        colors.put("6e7f80", "AuroMetalSaurus");
        colors.put("ff2052", "Awesome Pink");
        colors.put("007fff", "Azure");
        colors.put("f0ffff", "Azure mist/web");
        colors.put("89cff0", "Baby blue");
        colors.put("a1caf1", "Baby blue eyes");
        colors.put("f4c2c2", "Tea rose");
        colors.put("21abcd", "Stong Blue");
        colors.put("fae7b5", "Banana Mania");
        colors.put("ffe135", "Banana yellow");
        colors.put("848482", "Battleship grey");
        colors.put("98777b", "Bazaar");
        colors.put("bcd4e6", "Pale aqua");
        colors.put("9f8170", "Beaver");
        colors.put("f5f5dc", "Beige");
        colors.put("ffe4c4", "Bisque");
        colors.put("3d2b1f", "Bistre");
        colors.put("fe6f5e", "Bittersweet");
        // Example of the window near black: target (8,8,8) scores 192 against "000000" and 147
        // against "0f0f0f" Onyx, so between these two Onyx is preferred over Black.
        colors.put("000000", "Black");
        colors.put("ffebcd", "Blanched Almond");
        colors.put("318ce7", "Bleu de France");
        colors.put("ace5ee", "Blizzard Blue");
        colors.put("faf0be", "Blond");
        // Pure primaries such as "0000ff" parse to (0,0,255); a target (0,0,220) gives db=-35,
        // inside the window, with distance 1225.
        colors.put("0000ff", "Blue");
        colors.put("a2a2d0", "Blue Bell");
        colors.put("6699cc", "Blue Gray");
        colors.put("0d98ba", "Blue green");
        colors.put("8a2be2", "Blue violet");
        colors.put("de5d83", "Blush");
        colors.put("79443b", "Bole");
        colors.put("0095b6", "Bondi blue");
        colors.put("e3dac9", "Bone");
        colors.put("cc0000", "Boston University Red");
        colors.put("006a4e", "Bottle green");
        colors.put("873260", "Boysenberry");
        colors.put("0070ff", "Brandeis blue");
        colors.put("b5a642", "Brass");
        colors.put("cb4154", "Brick red");
        colors.put("1dacd6", "Bright cerulean");
        colors.put("66ff00", "Bright green");
        colors.put("bf94e4", "Bright lavender");
        colors.put("c32148", "Bright maroon");
        colors.put("ff007f", "Rose");
        colors.put("08e8de", "Bright turquoise");
        colors.put("d19fe8", "Bright ube");
        colors.put("f4bbff", "Electric lavender");
        colors.put("ff55a3", "Brilliant rose");
        colors.put("fb607f", "Brink pink");
        colors.put("004225", "British racing green");
        colors.put("cd7f32", "Bronze");
        colors.put("ffc1cc", "Bubble gum");
        colors.put("e7feff", "Bubbles");
        colors.put("f0dc82", "Buff");
        colors.put("480607", "Bulgarian rose");
        colors.put("800020", "Burgundy");
        colors.put("deb887", "Burlywood");
        colors.put("cc5500", "Burnt orange");
        colors.put("e97451", "Burnt sienna");
        colors.put("8a3324", "Burnt umber");
        colors.put("bd33a4", "Byzantine");
        colors.put("702963", "Byzantium");
        colors.put("007aa5", "CG Blue");
        colors.put("e03c31", "CG Red");
        colors.put("536872", "Cadet");
        colors.put("5f9ea0", "Cadet blue");
        colors.put("91a3b0", "Cadet grey");
        colors.put("006b3c", "Cadmium green");
        colors.put("ed872d", "Cadmium orange");
        colors.put("e30022", "Cadmium red");
        colors.put("fff600", "Cadmium yellow");
        colors.put("a67b5b", "French beige");
        colors.put("4b3621", "Cafe noir");
        colors.put("1e4d2b", "Cal Poly Pomona green");
        colors.put("a3c1ad", "Cambridge Blue");
        colors.put("c19a6b", "Lion");
        colors.put("78866b", "Camouflage green");
        colors.put("ffff99", "Canary");
        colors.put("ffef00", "Canary yellow");
        colors.put("ff0800", "Candy apple red");
        colors.put("e4717a", "Candy pink");
        colors.put("00bfff", "Deep sky blue");
        colors.put("592720", "Caput mortuum");
        colors.put("c41e3a", "Cardinal");
        colors.put("00cc99", "Caribbean green");
        colors.put("ff0040", "Carmine");
        colors.put("eb4c42", "Carmine pink");
        colors.put("ff0038", "Carmine red");
        colors.put("ffa6c9", "Carnation pink");
        colors.put("b31b1b", "Cornell Red");
        colors.put("99badd", "Carolina blue");
        colors.put("ed9121", "Carrot orange");
        colors.put("ace1af", "Celadon");
        colors.put("b2ffff", "Celeste");
        colors.put("4997d0", "Celestial blue");
        colors.put("de3163", "Cherry");
        colors.put("ec3b83", "Cerise pink");
        colors.put("007ba7", "Cerulean");
        colors.put("2a52be", "Cerulean blue");
        colors.put("a0785a", "Chamoisee");
        colors.put("fad6a5", "Sunset");
        colors.put("36454f", "Charcoal");
        colors.put("7fff00", "Chartreuse");
        colors.put("ffb7c5", "Cherry blossom pink");
        colors.put("cd5c5c", "India red");
        colors.put("d2691e", "Cocoa brown");
        colors.put("ffa700", "Chrome yellow");
        colors.put("98817b", "Cinereous");
        colors.put("e34234", "Vermilion");
        colors.put("e4d00a", "Citrine");
        colors.put("fbcce7", "Classic rose");
        colors.put("0047ab", "Cobalt");
        colors.put("6f4e37", "Coffee");
        colors.put("9bddff", "Columbia blue");
        colors.put("002e63", "Cool black");
        colors.put("8c92ac", "Cool grey");
        colors.put("b87333", "Copper");
        colors.put("996666", "Copper rose");
        colors.put("ff3800", "Coquelicot");
        colors.put("ff7f50", "Coral");
        colors.put("f88379", "Coral pink");
        colors.put("ff4040", "Coral red");
        colors.put("893f45", "Cordovan");
        colors.put("fbec5d", "Maize");
        colors.put("9aceeb", "Cornflower");
        colors.put("6495ed", "Cornflower blue");
        colors.put("fff8dc", "Cornsilk");
        colors.put("fff8e7", "Cosmic latte");
        colors.put("ffbcd9", "Cotton candy");
        colors.put("fffdd0", "Cream");
        colors.put("dc143c", "Crimson");
        colors.put("990000", "USC Cardinal");
        colors.put("be0032", "Crimson glory");
        colors.put("ffff31", "Daffodil");
        colors.put("f0e130", "Dandelion");
        colors.put("00008b", "Dark blue");
        colors.put("654321", "Otter brown");
        colors.put("5d3954", "Dark byzantium");
        colors.put("a40000", "Dark candy apple red");
        colors.put("08457e", "Dark cerulean");
        colors.put("986960", "Dark chestnut");
        colors.put("cd5b45", "Dark coral");
        colors.put("008b8b", "Dark cyan");
        colors.put("536878", "Payne grey");
        colors.put("b8860b", "Dark goldenrod");
        colors.put("a9a9a9", "Dark gray");
        colors.put("013220", "Dark green");
        colors.put("1a2421", "Dark jungle green");
        colors.put("bdb76b", "Dark khaki");
        colors.put("483c32", "Taupe");
        colors.put("734f96", "Dark lavender");
        colors.put("8b008b", "Dark magenta");
        colors.put("003366", "Dark midnight blue");
        colors.put("556b2f", "Dark olive green");
        colors.put("ff8c00", "Dark orange");
        colors.put("9932cc", "Dark orchid");
        colors.put("779ecb", "Dark pastel blue");
        colors.put("03c03c", "Dark pastel green");
        colors.put("966fd6", "Dark pastel purple");
        colors.put("c23b22", "Dark pastel red");
        colors.put("e75480", "Dark pink");
        colors.put("003399", "Smalt");
        colors.put("872657", "Dark raspberry");
        colors.put("8b0000", "Dark red");
        colors.put("e9967a", "Dark salmon");
        colors.put("560319", "Dark scarlet");
        colors.put("8fbc8f", "Dark sea green");
        colors.put("3c1414", "Dark sienna");
        colors.put("483d8b", "Dark slate blue");
        colors.put("2f4f4f", "Dark slate gray");
        colors.put("177245", "Dark spring green");
        colors.put("918151", "Dark tan");
        colors.put("ffa812", "Dark tangerine");
        colors.put("cc4e5c", "Dark terra cotta");
        colors.put("00ced1", "Dark turquoise");
        colors.put("9400d3", "Dark violet");
        colors.put("00693e", "Dartmouth green");
        colors.put("555555", "Davy grey");
        colors.put("d70a53", "Debian red");
        colors.put("a9203e", "Deep carmine");
        colors.put("ef3038", "Deep carmine pink");
        colors.put("e9692c", "Deep carrot orange");
        colors.put("da3287", "Deep cerise");
        colors.put("b94e48", "Deep chestnut");
        colors.put("704241", "Deep coffee");
        colors.put("c154c1", "Deep fuchsia");
        colors.put("004b49", "Deep jungle green");
        colors.put("9955bb", "Deep lilac");
        colors.put("cc00cc", "Deep magenta");
        colors.put("ffcba4", "Deep peach");
        colors.put("ff1493", "Fluorescent pink");
        colors.put("ff9933", "Deep saffron");
        colors.put("1560bd", "Denim");
        colors.put("edc9af", "Desert sand");
        colors.put("696969", "Dim gray");
        colors.put("1e90ff", "Dodger blue");
        colors.put("d71868", "Dogwood rose");
        colors.put("85bb65", "Dollar bill");
        colors.put("967117", "Sandy taupe");
        colors.put("00009c", "Duke blue");
        colors.put("e1a95f", "Earth yellow");
        colors.put("c2b280", "Sand");
        colors.put("614051", "Eggplant");
        colors.put("f0ead6", "Eggshell");
        colors.put("1034a6", "Egyptian blue");
        colors.put("7df9ff", "Electric blue");
        colors.put("ff003f", "Electric crimson");
        // Target (0,200,0) gives dg=55 against "00ff00" Green and dg=-72 against "008000" Office
        // green, so neither is a candidate for it even though red and blue match exactly.
        colors.put("00ff00", "Green");
        colors.put("6f00ff", "Electric indigo");
        colors.put("ccff00", "Fluorescent yellow");
        colors.put("bf00ff", "Electric purple");
        colors.put("3f00ff", "Electric ultramarine");
        colors.put("8f00ff", "Electric violet");
        // Target (255,255,230) differs from "ffff00" Yellow by 230 in blue, far outside the
        // window, so Yellow is not a candidate for it however close red and green are.
        colors.put("ffff00", "Yellow");
        colors.put("50c878", "Paris Green");
        colors.put("96c8a2", "Eton blue");
        colors.put("801818", "Falu red");
        colors.put("ff00ff", "Magenta");
        colors.put("b53389", "Fandango");
        colors.put("f400a1", "Hollywood cerise");
        colors.put("e5aa70", "Fawn");
        colors.put("4d5d53", "Feldgrau");
        colors.put("71bc78", "Fern");
        colors.put("4f7942", "Fern green");
        colors.put("ff2800", "Ferrari Red");
        colors.put("6c541e", "Field drab");
        colors.put("ce2029", "Fire engine red");
        colors.put("b22222", "Firebrick");
        colors.put("e25822", "Flame");
        colors.put("fc8eac", "Flamingo pink");
        colors.put("f7e98e", "Flavescent");
        colors.put("eedc82", "Flax");
        colors.put("fffaf0", "Floral white");
        colors.put("ff004f", "Folly");
        colors.put("228b22", "Forest green");
        colors.put("0072bb", "French blue");
        colors.put("86608e", "French lilac");
        colors.put("f64a8a", "French rose");
        colors.put("ff77ff", "Fuchsia pink");
        colors.put("e48400", "Fulvous");
        colors.put("cc6666", "Fuzzy Wuzzy");
        colors.put("dcdcdc", "Gainsboro");
        colors.put("e49b0f", "Gamboge");
        colors.put("f8f8ff", "Ghost white");
        colors.put("b06500", "Ginger");
        colors.put("6082b6", "Glaucous");
        colors.put("e6e8fa", "Glitter");
        colors.put("ffd700", "Gold");
        colors.put("996515", "Golden brown");
        colors.put("fcc200", "Golden poppy");
        colors.put("ffdf00", "Golden yellow");
        colors.put("daa520", "Goldenrod");
        colors.put("a8e4a0", "Granny Smith Apple");
        // "808080" parses to 128 on every channel; a mid grey such as (120,120,120) scores 3*64 =
        // 192 against it.
        colors.put("808080", "Trolley Grey");
        colors.put("465945", "Gray asparagus");
        colors.put("1164b4", "Green Blue");
        colors.put("adff2f", "Green yellow");
        colors.put("a99a86", "Grullo");
        colors.put("00ff7f", "Spring green");
        colors.put("663854", "Halaya Abe");
        colors.put("446ccf", "Han blue");
        colors.put("5218fa", "Han purple");
        colors.put("3fff00", "Harlequin");
        colors.put("c90016", "Harvard crimson");
        colors.put("da9100", "Harvest Gold");
        colors.put("808000", "Olive");
        colors.put("df73ff", "Heliotrope");
        colors.put("f0fff0", "Honeydew");
        colors.put("49796b", "Deep green");
        colors.put("ff1dce", "Hot magenta");
        colors.put("ff69b4", "Hot pink");
        colors.put("355e3b", "Hunter green");
        colors.put("fcf75e", "Icterine");
        colors.put("b2ec5d", "Inchworm");
        colors.put("138808", "India green");
        colors.put("e3a857", "India yellow");
        colors.put("4b0082", "Indigo");
        colors.put("002fa7", "International Klein Blue");
        colors.put("ff4f00", "International orange");
        colors.put("5a4fcf", "Iris");
        colors.put("f4f0ec", "Isabelline");
        colors.put("009000", "Dar green");
        colors.put("fffff0", "Ivory");
        colors.put("00a86b", "Jade");
        colors.put("f8de7e", "Jasmine");
        colors.put("d73b3e", "Jasper");
        colors.put("a50b5e", "Jazzberry jam");
        colors.put("fada5e", "Stil de grain yellow");
        colors.put("bdda57", "June bud");
        colors.put("29ab87", "Jungle green");
        colors.put("e8000d", "KU Crimson");
        colors.put("4cbb17", "Kelly green");
        colors.put("c3b091", "Khaki");
        colors.put("087830", "La Salle Green");
        colors.put("d6cadd", "Languid lavender");
        colors.put("26619c", "Lapis lazuli");
        colors.put("fefe22", "Laser Lemon");
        colors.put("a9ba9d", "Laurel green");
        colors.put("cf1020", "Lava");
        colors.put("e6e6fa", "Lavender mist");
        colors.put("ccccff", "Periwinkle");
        colors.put("fff0f5", "Lavender blush");
        colors.put("c4c3d0", "Lavender gray");
        colors.put("9457eb", "Lavender indigo");
        colors.put("ee82ee", "Violet");
        colors.put("fbaed2", "Lavender pink");
        colors.put("967bb6", "Lavender purple");
        colors.put("fba0e3", "Lavender rose");
        colors.put("7cfc00", "Lawn green");
        colors.put("fff700", "Lemon");
        colors.put("fff44f", "Lemon Yellow");
        colors.put("fffacd", "Lemon chiffon");
        colors.put("bfff00", "Lime");
        colors.put("f56991", "Light Crimson");
        colors.put("e68fac", "Light Thulian pink");
        colors.put("fdd5b1", "Light apricot");
        colors.put("add8e6", "Light blue");
        colors.put("b5651d", "Light brown");
        colors.put("e66771", "Light carmine pink");
        colors.put("f08080", "Light coral");
        colors.put("93ccea", "Light cornflower blue");
        colors.put("e0ffff", "Light cyan");
        colors.put("f984ef", "Light fuchsia pink");
        colors.put("fafad2", "Light goldenrod yellow");
        colors.put("d3d3d3", "Light gray");
        colors.put("90ee90", "Light green");
        colors.put("f0e68c", "Light khaki");
        colors.put("b19cd9", "Light pastel purple");
        colors.put("ffb6c1", "Light pink");
        colors.put("ffa07a", "Light salmon");
        colors.put("ff9999", "Light salmon pink");
        colors.put("20b2aa", "Light sea green");
        colors.put("87cefa", "Light sky blue");
        colors.put("778899", "Light slate gray");
        colors.put("b38b6d", "Light taupe");
        colors.put("ffffed", "Light yellow");
        colors.put("c8a2c8", "Lilac");
        colors.put("32cd32", "Lime green");
        colors.put("195905", "Lincoln green");
        colors.put("faf0e6", "Linen");
        colors.put("534b4f", "Liver");
        colors.put("e62020", "Lust");
        colors.put("18453b", "MSU Green");
        colors.put("ffbd88", "Macaroni and Cheese");
        colors.put("aaf0d1", "Magic mint");
        colors.put("f8f4ff", "Magnolia");
        colors.put("c04000", "Mahogany");
        colors.put("6050dc", "Majorelle Blue");
        colors.put("0bda51", "Malachite");
        colors.put("979aaa", "Manatee");
        colors.put("ff8243", "Mango Tango");
        colors.put("74c365", "Mantis");
        colors.put("800000", "Maroon");
        colors.put("e0b0ff", "Mauve");
        colors.put("915f6d", "Raspberry glace");
        colors.put("ef98aa", "Mauvelous");
        colors.put("73c2fb", "Maya blue");
        colors.put("e5b73b", "Meat brown");
        colors.put("0067a5", "Medium Persian blue");
        colors.put("66ddaa", "Medium aquamarine");
        colors.put("0000cd", "Medium blue");
        colors.put("e2062c", "Medium candy apple red");
        colors.put("af4035", "Pale carmine");
        colors.put("f3e5ab", "Vanilla");
        colors.put("035096", "Medium electric blue");
        colors.put("1c352d", "Medium jungle green");
        colors.put("dda0dd", "Plum");
        colors.put("ba55d3", "Medium orchid");
        colors.put("9370db", "Medium purple");
        colors.put("bb3385", "Medium red violet");
        colors.put("3cb371", "Medium sea green");
        colors.put("7b68ee", "Medium slate blue");
        colors.put("c9dc87", "Medium spring bud");
        colors.put("00fa9a", "Medium spring green");
        colors.put("674c47", "Medium taupe");
        colors.put("0054b4", "Medium teal blue");
        colors.put("48d1cc", "Medium turquoise");
        colors.put("c71585", "Red violet");
        colors.put("fdbcb4", "Melon");
        colors.put("191970", "Midnight blue");
        colors.put("004953", "Midnight green");
        colors.put("ffc40c", "Mikado yellow");
        colors.put("3eb489", "Mint");
        colors.put("f5fffa", "Mint cream");
        colors.put("98ff98", "Mint green");
        colors.put("ffe4e1", "Misty rose");
        colors.put("73a9c2", "Moonstone blue");
        colors.put("ae0c00", "Mordant red 19");
        colors.put("addfad", "Moss green");
        colors.put("30ba8f", "Mountain Meadow");
        colors.put("997a8d", "Mountbatten pink");
        colors.put("c54b8c", "Mulberry");
        colors.put("ffdb58", "Mustard");
        colors.put("21421e", "Myrtle");
        colors.put("f6adc6", "Nadeshiko pink");
        colors.put("2a8000", "Napier green");
        colors.put("ffdead", "Navajo white");
        colors.put("000080", "Navy blue");
        colors.put("ffa343", "Neon Carrot");
        colors.put("fe59c2", "Neon fuchsia");
        colors.put("39ff14", "Neon green");
        colors.put("a4dded", "Non-photo blue");
        colors.put("059033", "North Texas Green");
        colors.put("0077be", "Ocean Boat Blue");
        colors.put("cc7722", "Ochre");
        colors.put("cfb53b", "Old gold");
        colors.put("fdf5e6", "Old lace");
        colors.put("796878", "Old lavender");
        colors.put("673147", "Old mauve");
        colors.put("c08081", "Old rose");
        colors.put("6b8e23", "Olive Drab");
        colors.put("bab86c", "Olive Green");
        colors.put("9ab973", "Olivine");
        colors.put("0f0f0f", "Onyx");
        colors.put("b784a7", "Opera mauve");
        colors.put("ffa500", "Orange");
        colors.put("f8d568", "Orange Yellow");
        colors.put("ff9f00", "Orange peel");
        colors.put("ff4500", "Orange red");
        colors.put("da70d6", "Orchid");
        colors.put("414a4c", "Outer Space");
        colors.put("ff6e4a", "Outrageous Orange");
        colors.put("002147", "Oxford Blue");
        colors.put("1ca9c9", "Pacific Blue");
        colors.put("006600", "Pakistan green");
        colors.put("273be2", "Palatinate blue");
        colors.put("682860", "Palatinate purple");
        colors.put("afeeee", "Pale blue");
        colors.put("987654", "Pale brown");
        colors.put("9bc4e2", "Pale cerulean");
        colors.put("ddadaf", "Pale chestnut");
        colors.put("da8a67", "Pale copper");
        colors.put("abcdef", "Pale cornflower blue");
        colors.put("e6be8a", "Pale gold");
        colors.put("eee8aa", "Pale goldenrod");
        colors.put("98fb98", "Pale green");
        colors.put("dcd0ff", "Pale lavender");
        colors.put("f984e5", "Pale magenta");
        colors.put("fadadd", "Pale pink");
        colors.put("db7093", "Pale violet red");
        colors.put("96ded1", "Pale robin egg blue");
        colors.put("c9c0bb", "Pale silver");
        colors.put("ecebbd", "Pale spring bud");
        colors.put("bc987e", "Pale taupe");
        colors.put("78184a", "Pansy purple");
        colors.put("ffefd5", "Papaya whip");
        colors.put("aec6cf", "Pastel blue");
        colors.put("836953", "Pastel brown");
        colors.put("cfcfc4", "Pastel gray");
        colors.put("77dd77", "Pastel green");
        colors.put("f49ac2", "Pastel magenta");
        colors.put("ffb347", "Pastel orange");
        colors.put("ffd1dc", "Pastel pink");
        colors.put("b39eb5", "Pastel purple");
        colors.put("ff6961", "Pastel red");
        colors.put("cb99c9", "Pastel violet");
        colors.put("fdfd96", "Pastel yellow");
        colors.put("800080", "Purple");
        colors.put("ffe5b4", "Peach");
        colors.put("ffdab9", "Peach puff");
        colors.put("fadfad", "Peach yellow");
        colors.put("d1e231", "Pear");
        colors.put("eae0c8", "Pearl");
        colors.put("88d8c0", "Pearl Aqua");
        colors.put("e6e200", "Peridot");
        colors.put("1c39bb", "Persian blue");
        colors.put("32127a", "Persian indigo");
        colors.put("d99058", "Persian orange");
        colors.put("f77fbe", "Persian pink");
        colors.put("701c1c", "Persian plum");
        colors.put("cc3333", "Persian red");
        colors.put("fe28a2", "Persian rose");
        colors.put("df00ff", "Psychedelic purple");
        colors.put("000f89", "Phthalo blue");
        colors.put("123524", "Phthalo green");
        colors.put("fddde6", "Piggy pink");
        colors.put("01796f", "Pine green");
        colors.put("ffc0cb", "Pink");
        colors.put("fc74fd", "Pink Flamingo");
        colors.put("f78fa7", "Pink Sherbet");
        colors.put("e7accf", "Pink pearl");
        colors.put("93c572", "Pistachio");
        colors.put("e5e4e2", "Platinum");
        colors.put("ff5a36", "Portland Orange");
        colors.put("b0e0e6", "Powder blue");
        colors.put("ff8f00", "Princeton orange");
        colors.put("003153", "Prussian blue");
        colors.put("cc8899", "Puce");
        colors.put("ff7518", "Pumpkin");
        colors.put("69359c", "Purple Heart");
        colors.put("9d81ba", "Purple Mountain's Majesty");
        colors.put("9678b6", "Light Purple mountain majesty");
        colors.put("fe4eda", "Purple pizzazz");
        colors.put("50404d", "Purple taupe");
        colors.put("ff355e", "Radical Red");
        colors.put("e30b5d", "Raspberry");
        colors.put("e25098", "Raspberry pink");
        colors.put("b3446c", "Raspberry rose");
        colors.put("d68a59", "Raw Sienna");
        colors.put("ff33cc", "Razzle dazzle rose");
        colors.put("e3256b", "Razzmatazz");
        colors.put("ff0000", "Red");
        colors.put("ff5349", "Red Orange");
        colors.put("004040", "Rich black");
        colors.put("d70040", "Rich carmine");
        colors.put("0892d0", "Rich electric blue");
        colors.put("b666d2", "Rich lilac");
        colors.put("b03060", "Rich maroon");
        colors.put("414833", "Rifle green");
        colors.put("1fcecb", "Robin's Egg Blue");
        colors.put("f9429e", "Rose bonbon");
        colors.put("674846", "Rose ebony");
        colors.put("b76e79", "Rose gold");
        colors.put("ff66cc", "Rose pink");
        colors.put("aa98a9", "Rose quartz");
        colors.put("905d5d", "Rose taupe");
        colors.put("ab4e52", "Rose vale");
        colors.put("65000b", "Rosewood");
        colors.put("d40000", "Rosso corsa");
        colors.put("bc8f8f", "Rosy brown");
        colors.put("0038a8", "Royal azure");
        colors.put("4169e1", "Royal blue");
        colors.put("ca2c92", "Royal fuchsia");
        colors.put("7851a9", "Royal purple");
        colors.put("e0115f", "Ruby");
        colors.put("ff0028", "Ruddy");
        colors.put("bb6528", "Ruddy brown");
        colors.put("e18e96", "Ruddy pink");
        colors.put("a81c07", "Rufous");
        colors.put("80461b", "Russet");
        colors.put("b7410e", "Rust");
        colors.put("00563f", "Sacramento State green");
        colors.put("8b4513", "Saddle brown");
        colors.put("ff6700", "Safety orange");
        colors.put("f4c430", "Saffron");
        colors.put("23297a", "Saint Patrick Blue");
        colors.put("ff8c69", "Salmon");
        colors.put("ff91a4", "Salmon pink");
        colors.put("ecd540", "Sandstorm");
        colors.put("f4a460", "Sandy brown");
        colors.put("507d2a", "Sap green");
        colors.put("0f52ba", "Sapphire");
        colors.put("cba135", "Satin sheen gold");
        colors.put("ff2400", "Scarlet");
        colors.put("ffd800", "School bus yellow");
        colors.put("76ff7a", "Screamin Green");
        colors.put("006994", "Sea blue");
        colors.put("2e8b57", "Sea green");
        colors.put("321414", "Seal brown");
        colors.put("fff5ee", "Seashell");
        colors.put("ffba00", "Selective yellow");
        colors.put("704214", "Sepia");
        colors.put("8a795d", "Shadow");
        colors.put("45cea2", "Shamrock");
        colors.put("009e60", "Shamrock green");
        colors.put("fc0fc0", "Shocking pink");
        colors.put("882d17", "Sienna");
        colors.put("c0c0c0", "Silver");
        colors.put("cb410b", "Sinopia");
        colors.put("007474", "Skobeloff");
        colors.put("87ceeb", "Sky blue");
        colors.put("cf71af", "Sky magenta");
        colors.put("6a5acd", "Slate blue");
        colors.put("708090", "Slate gray");
        colors.put("933d41", "Smokey topaz");
        colors.put("100c08", "Smoky black");
        colors.put("fffafa", "Snow");
        colors.put("0fc0fc", "Spiro Disco Ball");
        colors.put("a7fc00", "Spring bud");
        colors.put("4682b4", "Steel blue");
        colors.put("008080", "Teal");
        colors.put("e4d96f", "Straw");
        colors.put("ffcc33", "Sunglow");
        colors.put("fd5e53", "Sunset Orange");
        colors.put("d2b48c", "Tan");
        colors.put("f94d00", "Tangelo");
        colors.put("f28500", "Tangerine");
        colors.put("ffcc00", "USC Gold");
        colors.put("8b8589", "Taupe gray");
        colors.put("cd5700", "Tawny");
        colors.put("d0f0c0", "Tea green");
        colors.put("367588", "Teal blue");
        colors.put("006d5b", "Teal green");
        colors.put("e2725b", "Terra cotta");
        colors.put("d8bfd8", "Thistle");
        colors.put("de6fa1", "Thulian pink");
        colors.put("fc89ac", "Tickle Me Pink");
        colors.put("0abab5", "Tiffany Blue");
        colors.put("e08d3c", "Tiger eye");
        colors.put("dbd7d2", "Timberwolf");
        colors.put("eee600", "Titanium yellow");
        colors.put("ff6347", "Tomato");
        colors.put("746cc0", "Toolbox");
        colors.put("ffc87c", "Topaz");
        colors.put("fd0e35", "Tractor red");
        colors.put("00755e", "Tropical rain forest");
        colors.put("0073cf", "True Blue");
        colors.put("417dc1", "Tufts Blue");
        colors.put("deaa88", "Tumbleweed");
        colors.put("b57281", "Turkish rose");
        colors.put("30d5c8", "Turquoise");
        colors.put("00ffef", "Turquoise blue");
        colors.put("a0d6b4", "Turquoise green");
        colors.put("66424d", "Tuscan red");
        colors.put("8a496b", "Twilight lavender");
        colors.put("66023c", "Tyrian purple");
        colors.put("0033aa", "UA blue");
        colors.put("d9004c", "UA red");
        colors.put("536895", "UCLA Blue");
        colors.put("ffb300", "UCLA Gold");
        colors.put("3cd070", "UFO Green");
        colors.put("014421", "UP Forest green");
        colors.put("7b1113", "UP Maroon");
        colors.put("8878c3", "Ube");
        colors.put("ff6fff", "Ultra pink");
        colors.put("120a8f", "Ultramarine");
        colors.put("4166f5", "Ultramarine blue");
        colors.put("635147", "Umber");
        colors.put("5b92e5", "United Nations blue");
        colors.put("b78727", "University of California Gold");
        colors.put("ffff66", "Unmellow Yellow");
        colors.put("ae2029", "Upsdell red");
        colors.put("e1ad21", "Urobilin");
        colors.put("d3003f", "Utah Crimson");
        colors.put("c5b358", "Vegas gold");
        colors.put("c80815", "Venetian red");
        colors.put("43b3ae", "Verdigris");
        colors.put("a020f0", "Veronica");
        colors.put("324ab2", "Violet Blue");
        colors.put("f75394", "Violet Red");
        colors.put("40826d", "Viridian");
        colors.put("922724", "Vivid auburn");
        colors.put("9f1d35", "Vivid burgundy");
        colors.put("da1d81", "Vivid cerise");
        colors.put("ffa089", "Vivid tangerine");
        colors.put("9f00ff", "Vivid violet");
        colors.put("004242", "Warm black");
        colors.put("645452", "Wenge");
        colors.put("f5deb3", "Wheat");
        // Target (250,250,250) scores 75 against both "ffffff" White and "f5f5f5" White smoke, a
        // tie settled by iteration order; any entry in range that is strictly closer beats both.
        colors.put("ffffff", "White");
        colors.put("f5f5f5", "White smoke");
        colors.put("ff43a4", "Wild Strawberry");
        colors.put("fc6c85", "Wild Watermelon");
        colors.put("a2add0", "Wild blue yonder");
        colors.put("722f37", "Wine");
        colors.put("c9a0dc", "Wisteria");
        colors.put("738678", "Xanadu");
        colors.put("0f4d92", "Yale Blue");
        colors.put("ffae42", "Yellow Orange");
        colors.put("9acd32", "Yellow green");
        colors.put("0014a8", "Zaffre");
        // Last built-in entry; after this the map holds only these names until findNearestName
        // starts adding cached ones.
        colors.put("2c1608", "Zinnwaldite brown");
    }
}
