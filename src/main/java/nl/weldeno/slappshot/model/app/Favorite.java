/*
 * Describes one favorite entry: an object's id, type, name, section, description and sort order.
 * Instances are assembled with newBuilder(), chained with* calls and build(), which copies each
 * builder field into a new Favorite. Apart from setObjectId, which returns the instance for
 * chaining, there are no setters, so a built Favorite changes only through its id.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.enumeration.ObjectType;

public class Favorite {
    private String objectId;
    private ObjectType objectType;
    private String objectName;
    private int objectOrder;
    private String objectSection;
    private String objectDescription;

    public Favorite() {
    }

    public String getObjectId() {
        return objectId;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }

    public int getObjectOrder() {
        return objectOrder;
    }

    public String getObjectSection() {
        return objectSection;
    }

    public String getObjectDescription() {
        return objectDescription;
    }

    public Favorite setObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public static class Builder {
        private String objectId;
        private ObjectType objectType;
        private String objectName;
        private int objectOrder;
        private String objectSection;
        private String objectDescription;

        public Builder withObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }
        public Builder withObjectType(ObjectType objectType) {
            this.objectType = objectType;
            return this;
        }

        /**
         * Upper-cases the text before ObjectType.valueOf, so a lower-case constant name still
         * matches; null throws NullPointerException and text naming no constant throws
         * IllegalArgumentException.
         */
        public Builder withObjectType(String objectType) {
            this.objectType = ObjectType.valueOf(objectType.toUpperCase());
            return this;
        }
        public Builder withObjectName(String objectName) {
            this.objectName = objectName;
            return this;
        }
        /**
         * Parses decimal text, so "3" gives order 3; null or non-numeric text throws
         * NumberFormatException. Without this call the order stays 0.
         */
        public Builder withObjectOrder(String objectOrder) {
            this.objectOrder = Integer.valueOf(objectOrder);
            return this;
        }
        public Builder withObjectSection(String objectSection) {
            this.objectSection = objectSection;
            return this;
        }
        public Builder withObjectDescription(String objectDescription) {
            this.objectDescription= objectDescription;
            return this;
        }
        /**
         * Calling build several times on one builder yields separate Favorite objects that share
         * the same field values.
         */
        public Favorite build() {
            Favorite fav = new Favorite();
            fav.setObjectId(this.objectId);
            fav.objectType = this.objectType;
            fav.objectDescription = this.objectDescription;
            fav.objectName = this.objectName;
            fav.objectOrder = this.objectOrder;
            fav.objectSection = this.objectSection;
            return fav;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
