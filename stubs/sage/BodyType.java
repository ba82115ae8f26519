// Stands in for the "sage" 2D game engine (BodyType), an outside library no registry serves.
package sage;

/** The shape a sprite collides with. */
public enum BodyType {
    Circular
}
