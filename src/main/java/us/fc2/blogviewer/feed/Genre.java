/*
 * Pairs a genre id with a name; toString gives just the name.
 */
package us.fc2.blogviewer.feed;

public final class Genre {
	public int	id;
	public String name;

	public Genre(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public final String toString() {
		return name;
	}
}
