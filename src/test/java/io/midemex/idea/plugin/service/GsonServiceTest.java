/*
 * Parses fixed data.json and bundle.json texts, written to a temporary folder, through GsonService
 * and checks the object tree that comes out. The data text is parsed afresh before each test, so
 * no test sees another's parsed state. The tests walk layers, text styles, effects and fills, or
 * check the custom conversions of enum names and dates. The bundle text is read as a response
 * envelope whose data key holds the bundle.
 */
package io.midemex.idea.plugin.service;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.BundleSource;
import io.midemex.idea.plugin.model.api.Fill;
import io.midemex.idea.plugin.model.api.GradientColor;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;
import io.midemex.idea.plugin.model.api.Scale;
import io.midemex.idea.plugin.model.api.Shadow;
import io.midemex.idea.plugin.model.api.Text;
import io.midemex.idea.plugin.model.api.TextStyleRange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Reads a design's data.json and bundle.json the way BundleService and CacheService do, through
 * GsonService.load.
 */
class GsonServiceTest {

    /**
     * The layers appear with indices 0, 2, 1, and the group's fills items are a string rather than
     * a list. This tests ordering and how an unreadable part is dropped.
     */
    private static final String DATA_JSON = """
            {
              "bounds": {"top": 0, "left": 0, "bottom": 640, "right": 360},
              "baseline": "xxhdpi",
              "type": "android",
              "source": "photoshop-flat",
              "resolution": 72,
              "globalLight": {"angle": 120},
              "layers": [
                {"id": "bg", "name": "Background", "index": 0, "type": "backgroundLayer",
                 "fills": {"items": [{"class": "solidColor", "color": {"red": 255, "green": 0, "blue": 0}}]}},
                {"id": "title", "name": "Title", "index": 2, "type": "textLayer",
                 "text": {"textKey": "Hello world", "transform": {"yy": 2},
                   "textStyleRange": [{"from": 0, "to": 5,
                     "textStyle": {"fontName": "Roboto-Bold", "size": {"value": 14}, "color": {"red": 0, "green": 0, "blue": 0}}}],
                   "paragraphStyleRange": [{"from": 0, "to": 11, "paragraphStyle": {"align": "center"}}]},
                 "layerEffects": {"dropShadows": {"items": [{"blurRadius": 4, "offset": {"x": 1, "y": 2}}]}}},
                {"id": "group", "name": "Group", "index": 1, "type": "layerSection",
                 "fills": {"items": "not a list"},
                 "layers": [
                   {"id": "icon", "name": "Icon", "index": 0, "type": "asset",
                    "fills": {"items": [{"class": "gradient", "gradient": {"colors": [
                      {"color": {"red": 0, "green": 0, "blue": 255}, "location": 0},
                      {"color": {"red": 255, "green": 255, "blue": 255}, "location": 4096}]}}]}}
                 ]}
              ]
            }
            """;

    private static final String BUNDLE_JSON = """
            {"data": {"id": "b1", "project": "p1", "name": "Home", "version": 3,
              "createdAt": "2020-01-02T03:04:05.678Z", "updatedAt": "2021-06-07T08:09:10.011Z",
              "baseline": "@2x", "type": "ios", "source": "sketch"}}
            """;

    /**
     * JUnit creates a new empty folder for each test and injects it before the BeforeEach method
     * runs.
     */
    @TempDir
    Path dir;

    private BundleData data;

    @BeforeEach
    void loadData() throws IOException {
        // The anonymous TypeToken subclass hands load the target type as a Type object.
        data = new GsonService().load(new TypeToken<BundleData>(){}.getType(), write("data.json", DATA_JSON));
    }

    @Test
    void readsLayersOfSeveralKindsAndLinksParents() {
        List<Layer> layers = data.getLayers();
        assertEquals(3, layers.size());
        // sorted by index
        assertEquals(List.of("bg", "group", "title"), layers.stream().map(Layer::getId).toList());
        assertEquals(Layer.Type.backgroundLayer, layers.get(0).getType());
        assertEquals(Layer.Type.layerSection, layers.get(1).getType());
        assertEquals(Layer.Type.textLayer, layers.get(2).getType());
        // Top-level layers get the data object itself as parent, while the nested icon gets its
        // group.
        assertSame(data, layers.get(2).getParent());

        Layer icon = layers.get(1).getLayers().get(0);
        assertEquals(Layer.Type.asset, icon.getType());
        assertSame(layers.get(1), icon.getParent());
        assertEquals(640f, data.getBounds().getBottom());
        assertEquals(120, data.getGlobalLight().getAngle());
    }

    @Test
    void readsTextStyleRangesAndEffects() {
        Layer title = data.getLayers().get(2);
        Text text = title.getText();
        assertEquals("Hello world", text.getTextKey());
        assertEquals(2f, text.getTransform().getYy());

        TextStyleRange range = text.getTextStyleRange().get(0);
        assertEquals(0, range.getFrom());
        assertEquals(5, range.getTo());
        assertEquals("Roboto-Bold", range.getTextStyle().getFontName());
        assertEquals(14f, range.getTextStyle().getSize().getValue());
        assertEquals("center", text.getParagraphStyleRange().get(0).getParagraphStyle().getAlign());

        // The shadow sits under layerEffects, dropShadows, items. Its blur 4 and offset y 2 come
        // back as floats.
        Shadow shadow = title.getLayerEffects().getDropShadows().getItems().get(0);
        assertEquals(4f, shadow.getBlurRadius());
        assertEquals(2f, shadow.getOffset().getY());
    }

    @Test
    void readsFillsAndDropsUnreadableOnes() {
        Fill solid = data.getLayers().get(0).getFills().getItems().get(0);
        assertEquals(Fill.Class.solidColor, solid.getClazz());
        assertEquals(255f, solid.getColor().getRed());

        // The group's fills, whose items were a string, come back as null instead of failing the
        // whole load.
        Layer group = data.getLayers().get(1);
        assertNull(group.getFills());
        assertFalse(group.hasFills());

        Fill gradient = group.getLayers().get(0).getFills().getItems().get(0);
        assertEquals(Fill.Class.gradient, gradient.getClazz());
        List<GradientColor> stops = gradient.getGradient().getColors();
        // The gradient stop location keeps the raw 4096 from the file.
        assertEquals(4096, stops.get(1).getLocation());
        assertEquals(255f, stops.get(0).getColor().getBlue());
    }

    @Test
    void appliesCustomAdaptersForDatesScalesPlatformsAndSources() throws IOException {
        // Hyphenated names map to constants with underscores, as photoshop-flat to photoshop_flat,
        // and @2x maps to iOS2x.
        assertEquals(Scale.xxhdpi, data.getBaseline());
        assertEquals(Platform.android, data.getType());
        assertEquals(BundleSource.photoshop_flat, data.getSource());

        ResponseEnvelope<Bundle> envelope = new GsonService().load(GsonService.BUNDLE_TYPE, write("bundle.json", BUNDLE_JSON));
        Bundle bundle = envelope.getData();
        // getTime must equal the instant's epoch milliseconds, so the .678 and .011 fractions
        // survive parsing.
        assertEquals(Instant.parse("2020-01-02T03:04:05.678Z").toEpochMilli(), bundle.getCreatedAt().getTime());
        assertEquals(Instant.parse("2021-06-07T08:09:10.011Z").toEpochMilli(), bundle.getUpdatedAt().getTime());
        assertEquals(Scale.iOS2x, bundle.getBaseline());
        assertEquals(Platform.ios, bundle.getType());
        assertEquals(BundleSource.sketch, bundle.getSource());

        // dates without milliseconds are rejected
        assertThrows(JsonParseException.class,
                () -> new GsonService().fromJson("{\"data\": {\"createdAt\": \"2020-01-02T03:04:05Z\"}}", GsonService.BUNDLE_TYPE));
    }

    /**
     * Writes the text as UTF-8 into the test's temporary folder, replacing any earlier file of
     * that name, and returns it as a File for load.
     */
    private java.io.File write(String name, String json) throws IOException {
        Path file = dir.resolve(name);
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        return file.toFile();
    }
}
