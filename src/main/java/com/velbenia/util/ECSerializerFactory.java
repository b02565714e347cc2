package com.velbenia.util;

/**
 * Use this to decide which actual serializer should be instantiated.
 * One can set the default type for future creations and/or
 * construct a new object on the spot.
 */
public class ECSerializerFactory
{
    /**
     * Use this to get instance of the default Serializable type set via the setDefault...() calls. 
     * As an alternative you can use makeNew() w/o parameters that does exactly the same thing.
     */
    public final static int DEFAULT_SERIALIZER = 1;
    
    /**
     * Use this to get instance of the standard serializer, which is SerializerJ.
     */
    public final static int STANDARD_SERIALIZER = 2;
    
    /**
     * Use this to get instance of SerializerJ.
     */
    public final static int SERIALIZER_J = 3;


    /**
     * Set default type of the Serializer used by makeNew() instantiation calls 
     * and the one replaced by DEFAULT_SERIALIZER.
     *
     * @param type Possible values are STANDARD_SERIALIZER or SERIALIZER_J.
     *        DEFAULT_SERIALIZER leaves the current default unchanged.
     * @exception Error The only error that can be thrown is for unknown serial value.
     */
    public static void setDefault(int type)
    {
        // DEFAULT_SERIALIZER is accepted as a no-op. Any other unknown value throws an Error,
        // which is unchecked, and the current default stays as it was.
        switch (type) {
            case STANDARD_SERIALIZER: defaultSerializerId = STANDARD_SERIALIZER; break;
            case DEFAULT_SERIALIZER: break;
            case SERIALIZER_J: defaultSerializerId = SERIALIZER_J; break;
            default: throw new Error("Unknown serializerId parameter");
        }
    }

    /**
     * Convenience method that both sets default factory SimpleSerializer type 
     * and creates a new one on the spot.
     *
     * @see makeNew()
     */
    public static SimpleSerializer setDefaultAndMakeNew(int type)
    {
        // An unknown type throws here, before anything is created.
        setDefault(type);
        return create(defaultSerializerId);
    }

    /**
     * @return Brand new instance of the serializer that was declared as a default.
     */
    public static SimpleSerializer makeNew()
    {
        return create(defaultSerializerId);
    }

    /**
     * Pick which serializer type will be created.
     *
     * @param type Use same values as with setDefault().
     * @return Brand new instance of the requested SimpleSerializer.
     */
    public static SimpleSerializer makeNew(int type)
    {
        // DEFAULT_SERIALIZER has to be mapped to the stored id here, because create() rejects it
        // as unknown.
        return create(type == DEFAULT_SERIALIZER ? defaultSerializerId : type);
    }


    /**
     * Only concrete ids are accepted. Each call returns a new instance.
     */
    private static SimpleSerializer create(int type)
    {
        SimpleSerializer rslt;

        switch (type) {
            case STANDARD_SERIALIZER: rslt = new SerializerJ(); break;
            case SERIALIZER_J: rslt = new SerializerJ(); break;
            default: throw new Error("Unknown serializerId parameter");
        }

        return rslt;
    }


    /**
     * The value is shared by every caller in the JVM and starts out as the standard serializer.
     */
    private static int defaultSerializerId = STANDARD_SERIALIZER;
}
