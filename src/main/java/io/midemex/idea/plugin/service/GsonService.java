/*
 * Turns plugin model objects to and from JSON with Gson and loads or saves them as files. Each
 * call builds a fresh Gson from getGson. Reading registers deserializers for scales, platforms and
 * bundle sources, plus factories that tolerate broken fill containers and link layers to their
 * parent container; writing registers only the matching serializers. Both modes share a date
 * adapter bound to a fixed UTC pattern. The Type constants let callers such as the cache load a
 * ResponseEnvelope of a given model class from a file.
 */
package io.midemex.idea.plugin.service;

import com.google.common.base.Charsets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.StreamUtil;

import io.midemex.idea.plugin.model.api.Brandbook;
import io.midemex.idea.plugin.model.api.Bundle;
import io.midemex.idea.plugin.model.api.BundleData;
import io.midemex.idea.plugin.model.api.BundleSource;
import io.midemex.idea.plugin.model.api.Fill;
import io.midemex.idea.plugin.model.api.ItemContainer;
import io.midemex.idea.plugin.model.api.Layer;
import io.midemex.idea.plugin.model.api.LayerContainer;
import io.midemex.idea.plugin.model.api.Platform;
import io.midemex.idea.plugin.model.api.Project;
import io.midemex.idea.plugin.model.api.ResponseEnvelope;
import io.midemex.idea.plugin.model.api.Scale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GsonService {

  /**
   * Anonymous TypeToken subclasses keep the generic argument at runtime, so Gson fills the
   * envelope's data with the right model class instead of a generic map.
   */
  public static final Type BRANDBOOK_TYPE = new TypeToken<ResponseEnvelope<Brandbook>>(){}.getType();
  public static final Type BUNDLE_TYPE = new TypeToken<ResponseEnvelope<Bundle>>(){}.getType();
  public static final Type PROJECT_TYPE = new TypeToken<ResponseEnvelope<Project>>(){}.getType();

  private static final Logger LOG = Logger.getInstance(GsonService.class);

  /**
   * The trailing Z is a quoted literal, not a zone field, so each format built from this pattern
   * sets UTC itself to make the text match the instant.
   */
  private static final String JSON_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  public static final DateFormat JSON_DATE_FORMAT;
  static {
    JSON_DATE_FORMAT = new SimpleDateFormat(JSON_DATE_PATTERN);
    JSON_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @NotNull
  public static GsonService getInstance() {
    return ServiceManager.getService(GsonService.class);
  }

  /**
   * A new builder and adapter set are made on every call, so no Gson instance or date format is
   * shared between calls. The flag picks the reading or writing half of each string mapping; the
   * layer and fill factories affect reading only.
   */
  private Gson getGson(boolean write) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    if (!write) {
      gsonBuilder.registerTypeAdapter(Scale.class,  new ScaleDeserializer());
      gsonBuilder.registerTypeAdapter(Platform.class, new PlatformDeserializer());
      gsonBuilder.registerTypeAdapter(BundleSource.class, new SourceDeserializer());

      gsonBuilder.registerTypeAdapterFactory(new LayersContainerTypeAdapterFactory<BundleData>(BundleData.class));
      gsonBuilder.registerTypeAdapterFactory(new LayersContainerTypeAdapterFactory<Layer>(Layer.class));
      gsonBuilder.registerTypeAdapterFactory(new FillsTypeAdapterFactory());
    } else {
      gsonBuilder.registerTypeAdapter(Scale.class,  new ScaleSerializer());
      gsonBuilder.registerTypeAdapter(Platform.class, new PlatformSerializer());
      gsonBuilder.registerTypeAdapter(BundleSource.class, new SourceSerializer());
    }
    // Registered in both modes so dates round-trip in the same text form.
    gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());

    return gsonBuilder.create();
  }

  public String toJson(Object src) {
    // Uses the write configuration, so Scale, Platform and BundleSource come out as plain strings.
    return getGson(true).toJson(src);
  }

  public <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
    return getGson(false).fromJson(json, clazz);
  }

  public <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
    return getGson(false).fromJson(json, typeOfT);
  }

  @SuppressWarnings({ "unchecked", "TypeParameterExplicitlyExtendsObject" })
  @Nullable
  public <T extends Object> T load(Type typeOfT, File fromFile) {
    // A null file gives null before any stream is opened. JsonIOException extends
    // JsonParseException, so I/O errors during parsing are also logged and turned into null rather
    // than thrown. The unchecked cast relies on typeOfT describing T.
    if (fromFile == null) return null;
    InputStreamReader reader = null;
    try {
      reader = new InputStreamReader(new FileInputStream(fromFile), Charsets.UTF_8);
      return (T) getGson(false).fromJson(reader, typeOfT);
    } catch(JsonParseException je) {
      LOG.info("JSON parse error:", je);
    } catch (FileNotFoundException fe) {
      LOG.info("Cannot load JSON object:", fe);
    } finally {
      // Closes the reader on success and after either caught error.
      StreamUtil.closeStream(reader);
    }
    return null;
  }

  public  <T extends Object> void save(T object, File toFile) {
    FileWriter fileWriter = null;
    try {
      // Creates the file and any missing parent directories before the writer opens it.
      FileUtil.createIfDoesntExist(toFile);
      fileWriter = new FileWriter(toFile);
      // Passing the runtime class makes Gson serialize the object's actual fields rather than
      // those of the static type T.
      getGson(true).toJson(object, object.getClass(), fileWriter);
    } catch(JsonIOException je) {
      LOG.info("JSON parse error:", je);
    } catch (IOException ioe) {
      LOG.info("Cannot save JSON object:", ioe);
    } finally {
      StreamUtil.closeStream(fileWriter);
    }
  }

  private static class ScaleDeserializer implements JsonDeserializer<Scale> {
    @Override
    public Scale deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // Maps the JSON value, read as a string, through Scale.forName.
      return Scale.forName(json.getAsString());
    }
  }

  private static class ScaleSerializer implements JsonSerializer<Scale> {
    @Override
    public JsonElement serialize(Scale src, Type typeOfSrc, JsonSerializationContext context) {
      if (src == null) {
        return null;
      }
      // Writes the name that ScaleDeserializer later passes to Scale.forName.
      return new JsonPrimitive(src.getName());
    }
  }

  private static class PlatformSerializer implements JsonSerializer<Platform> {
    @Override
    public JsonElement serialize(Platform src, Type typeOfSrc, JsonSerializationContext context) {
      if (src == null) {
        return null;
      }
      // Writes name(), the text PlatformDeserializer later hands to Platform.forName.
      return new JsonPrimitive(src.name());
    }
  }

  private static class PlatformDeserializer implements JsonDeserializer<Platform> {
    @Override
    public Platform deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      return Platform.forName(json.getAsString());
    }
  }

  private static class SourceSerializer implements JsonSerializer<BundleSource> {
    @Override
    public JsonElement serialize(BundleSource src, Type typeOfSrc, JsonSerializationContext context) {
      if (src == null) {
        return null;
      }
      // Writes getValue(), the text SourceDeserializer later passes to BundleSource.forValue.
      return new JsonPrimitive(src.getValue());
    }
  }

  private static class SourceDeserializer implements JsonDeserializer<BundleSource> {
    @Override
    public BundleSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      return BundleSource.forValue(json.getAsString());
    }
  }

  private static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * One adapter exists per Gson instance; the synchronized blocks guard it because
     * SimpleDateFormat keeps mutable parse state and is not thread-safe.
     */
    private DateFormat format;

    public DateTypeAdapter() {
      format = new SimpleDateFormat(JSON_DATE_PATTERN);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
      synchronized (format) {
        String dateFormatAsString = format.format(src);
        return new JsonPrimitive(dateFormatAsString);
      }
    }

    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {
      // Objects and arrays are rejected before any parsing is tried.
      if (!(json instanceof JsonPrimitive)) {
        throw new JsonParseException("The date should be a string value");
      }
      try {
        synchronized (format) {
          return format.parse(json.getAsString());
        }
      } catch (ParseException ignored) {}

      // A string that does not match the pattern throws JsonParseException, so load logs it and
      // returns null.
      throw new JsonParseException(getClass() + " cannot deserialize \"" + json + "\" to " + typeOfT);
    }
  }

  /**
   * Reads ItemContainer<Fill> leniently: a container that fails to parse becomes null
   */
  private static class FillsTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Only the exact type ItemContainer<Fill> is handled; returning null tells Gson to try the
      // next factory or its default adapter.
      if (type.getType() instanceof ParameterizedType) {
        ParameterizedType pt = (ParameterizedType)type.getType();
        if (pt.getRawType().equals(ItemContainer.class) &&
            pt.getActualTypeArguments().length == 1  &&
            pt.getActualTypeArguments()[0].equals(Fill.class)) {
          return (TypeAdapter<T>) fillsAdapter(gson, (TypeToken<ItemContainer<Fill>>) type);
        }
      }
      return null;
    }

    private TypeAdapter<ItemContainer<Fill>> fillsAdapter(Gson gson, TypeToken<ItemContainer<Fill>> type) {
      // The delegate is the adapter Gson would use without this factory, so this factory is not
      // asked again for the same type.
      final TypeAdapter<ItemContainer<Fill>> delegate = gson.getDelegateAdapter(this, type);
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      return new TypeAdapter<ItemContainer<Fill>>() {
        @Override
        public void write(JsonWriter out, ItemContainer<Fill> value) throws IOException {
          delegate.write(out, value);
        }

        @Override
        public ItemContainer<Fill> read(JsonReader in) throws IOException {
          try {
            // The whole value is read into a tree first, so the reader has moved past it even when
            // conversion fails. Only this container becomes null; the rest of the document is
            // still read.
            return delegate.fromJsonTree(elementAdapter.read(in));
          } catch(JsonParseException jpe) {
            return null;
          }
        }
      };
    }
  }

  private static class LayersContainerTypeAdapterFactory<C extends LayerContainer> implements TypeAdapterFactory {
    private final Class<C> layersContainerClass;

    public LayersContainerTypeAdapterFactory(Class<C> layersContainerClass) {
      this.layersContainerClass = layersContainerClass;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Matches only when the raw class equals the registered one, so subclasses are not handled
      // by this factory.
      return type.getRawType() == layersContainerClass
          ? (TypeAdapter<T>) layersContainerTypeAdapter(gson, (TypeToken<C>) type)
          : null;
    }

    private TypeAdapter<C> layersContainerTypeAdapter(Gson gson, TypeToken<C> type) {
      final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      return new TypeAdapter<C>() {
        @Override
        public void write(JsonWriter out, C value) throws IOException {
          delegate.write(out, value);
        }

        @Override
        public C read(JsonReader in) throws IOException {
          // Nested values are read through Gson as well, so any typed as a registered container
          // class already have their own children linked before the loop below runs.
          C deserialized = delegate.fromJsonTree(elementAdapter.read(in));
          if (deserialized == null) {
            return null;
          }
          // Sets each direct child's parent to this container; for example, a BundleData holding
          // two layers gives both layers that BundleData as parent.
          for(LayerContainer child : deserialized.getLayers()) {
            child.setParent(deserialized);
          }
          return deserialized;
        }
      };
    }
  }

}
