/*
 * Makes Gson reject JSON null wherever a Collection type is expected, instead of leaving the field
 * null. create returns null for any type that is not a collection, so Gson moves on to its other
 * factories. For collections, it wraps an adapter from a separate Gson built by
 * StrictTypeAdapter.typeSafeGsonBuilder. The wrapper throws JsonParseException on null and passes
 * all other reads, and every write, to that adapter.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

public final class NullCheckCollectionAdapterFactory implements TypeAdapterFactory
{
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
    {
        Class<? super T> c = type.getRawType();
        if (!Collection.class.isAssignableFrom(c)) return null;
        // The delegate comes from a Gson created on every call from typeSafeGsonBuilder, not from
        // the gson argument, so adapters registered on the calling Gson are not used for the
        // collection or its elements.
        final TypeAdapter<Collection<?>> adapter = (TypeAdapter<Collection<?>>) StrictTypeAdapter.typeSafeGsonBuilder().create().getAdapter(type);
        return new Adapter(adapter);
    }

    private static final class Adapter<E> extends TypeAdapter<Collection<E>>
    {
        public final TypeAdapter<Collection<E>> delegate;

        public Adapter(TypeAdapter delegate)
        {
            super();
            this.delegate = delegate;
        }

        @Override
        public Collection<E> read(JsonReader reader) throws IOException
        {
            // peek only inspects the next token without consuming it, so non-null input reaches
            // the delegate intact.
            if (reader.peek() == JsonToken.NULL)
                throw new JsonParseException("null is not accepted for json collections");
            return delegate.read(reader);
        }

        @Override
        public void write(JsonWriter writer, Collection<E> object) throws IOException
        {
            // Writes are not checked; a null collection is written however the delegate writes it.
            delegate.write(writer, object);
        }
    }
}
