package br.com.voicetechnology.flexapi.collection;

/**
 * Stand-in for the CTI client library (the real one can't be had): told of the changes of a
 * Collection, which passes itself as owner.
 */
public interface CollectionListener {

    public void added(Object owner, Object item, int index);

    public void updated(Object owner, Object item, int index);

    public void deleted(Object owner, Object item, int index);
}
