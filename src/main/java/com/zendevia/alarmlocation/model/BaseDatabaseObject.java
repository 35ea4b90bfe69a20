/*
 * Gives stored model objects an integer id and makes equality depend on it.
 */
package com.zendevia.alarmlocation.model;

public abstract class BaseDatabaseObject {
    public static final String _COUNT = "_count";
    public static final String _ID = "_id";
    public int id = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof BaseDatabaseObject))
            return false;
        BaseDatabaseObject object = (BaseDatabaseObject) o;
        // Only the same class with the same nonzero id is equal; an object with id 0 equals only
        // itself.
        return object.id == this.id && object.getClass().equals(this.getClass()) && this.id != 0;
    }

    /**
     * Equal objects share an id, so the id is the hash.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
