/*
 * Gson factory that makes Float and Double values that are NaN or infinite serialize as JSON null.
 * create matches both primitive and boxed forms, fetches the next adapter for the primitive type,
 * and wraps it via createAdapter. The wrapper is null-safe, so null inputs become null before any
 * check runs.
 */
package co.ab180.airbridge.internal.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class NonFiniteNumberAdapterFactory private constructor() : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson?, type: TypeToken<T>?): TypeAdapter<T>? {
        // Returning null tells Gson this factory does not handle the type, so it moves on to the
        // next factory.
        if (gson == null || type == null) return null
        return when (type.rawType) {
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> {
                // Passing this as the skip-past factory avoids getting this factory's own adapter
                // back, which would recurse.
                gson.getDelegateAdapter(this, floatToken)
                    .run {
                        createAdapter(this, Float::isNaN, Float::isInfinite)
                    }
            }
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> {
                gson.getDelegateAdapter(this, doubleToken)
                    .run {
                        createAdapter(this, Double::isNaN, Double::isInfinite)
                    }
            }
            else -> {
                null
            }
        } as? TypeAdapter<T>
    }

    class NonFiniteFilteringAdapter<T : Number>
    constructor(
        private val delegate: TypeAdapter<in T>,
        private val nanCheck: (T) -> Boolean,
        private val infinityCheck: (T) -> Boolean
    ) : TypeAdapter<T>() {
        override fun read(reader: JsonReader?): T {
            throw UnsupportedOperationException("TODO")
        }

        // NaN and infinite values are not valid JSON numbers, so they are written as null
        override fun write(writer: JsonWriter, number: T) {
            // For example, Double.NaN or 1.0 / 0.0 writes null, while 1.5 goes to the delegate
            // unchanged.
            if (nanCheck(number) || infinityCheck(number)) {
                writer.nullValue()
            } else {
                delegate.write(writer, number)
            }
        }
    }

    companion object {
        /**
         * The constructor is private, so getInstance returns this single shared instance.
         */
        private val INSTANCE = NonFiniteNumberAdapterFactory()
        private val floatToken = TypeToken.get(Float::class.javaPrimitiveType)
        private val doubleToken = TypeToken.get(Double::class.javaPrimitiveType)

        @JvmStatic
        fun getInstance() = INSTANCE

        fun <T : Number> createAdapter(
            adapter: TypeAdapter<in T>,
            nanCheck: (T) -> Boolean,
            infinityCheck: (T) -> Boolean

        ): TypeAdapter<T> {
            // nullSafe handles null before write is called, so the checks only ever see non-null
            // numbers.
            return NonFiniteFilteringAdapter(adapter, nanCheck, infinityCheck).nullSafe()
        }
    }
}
