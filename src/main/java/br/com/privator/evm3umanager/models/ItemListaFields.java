/*
 * Describes ItemLista to ObjectBox: its class, the ids and types of its stored properties, how to
 * read an item's id and which factory makes its cursor. ItemListaCursor reads the property ids
 * from here. The playlist RelationInfo ties the virtual playlistId property to each item's ToOne
 * field and to PlaylistIptvInfo on the other side.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/** ObjectBox entity info for ItemLista: its properties, its to-one playlist and how to handle cursors. */
public final class ItemListaFields implements EntityInfo<ItemLista> {

  public static final Class<ItemLista> entityClass = ItemLista.class;
  /**
   * One factory serves every transaction; each call makes a fresh cursor.
   */
  public static final CursorFactory<ItemLista> cursorFactory = new ItemListaCursor.Factory();

  static final ItemListaIdGetter idGetter = new ItemListaIdGetter();

  /** Must come before the properties, which take it during static initialization. */
  public static final ItemListaFields instance = new ItemListaFields();

  /** Position in allProperties, property id from ObjectBoxModel, field name, stored name. */
  public static final Property<ItemLista> idProperty =
      new Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");
  /**
   * The stored name can differ from the field name: nome, for instance, is stored as mNomeItem.
   * The positions and ids here must match ObjectBoxModel and the order the entity constructor
   * takes.
   */
  public static final Property<ItemLista> nomeProperty =
      new Property<>(instance, 1, 3, String.class, "nome", false, "mNomeItem");
  public static final Property<ItemLista> urlProperty =
      new Property<>(instance, 2, 4, String.class, "url", false, "mUrlItem");
  public static final Property<ItemLista> logoProperty =
      new Property<>(instance, 3, 5, String.class, "logo", false, "mIconeItem");
  public static final Property<ItemLista> categoriaProperty =
      new Property<>(instance, 4, 6, String.class, "categoria", false, "mItemCategoria");
  public static final Property<ItemLista> onlineProperty =
      new Property<>(instance, 5, 7, Boolean.TYPE, "online", false, "mOnline");
  public static final Property<ItemLista> positionProperty =
      new Property<>(instance, 6, 9, Long.TYPE, "position", false, "currentTime");
  public static final Property<ItemLista> durationProperty =
      new Property<>(instance, 7, 10, Long.TYPE, "duration", false, "totalTime");
  public static final Property<ItemLista> verifiedProperty =
      new Property<>(instance, 8, 12, Boolean.TYPE, "verified", false, "isVerificado");
  public static final Property<ItemLista> favoritoProperty =
      new Property<>(instance, 9, 13, Boolean.TYPE, "favorito", false, "isFavorito");
  /** Target id of the to-one playlist; virtual, as ItemLista has no playlistId field. */
  public static final Property<ItemLista> playlistProperty =
      new Property<>(instance, 10, 11, Long.TYPE, "playlistId", true);

  /**
   * Kept in position order, so allProperties[n] is the property whose position argument is n;
   * playlistProperty is last, at 10.
   */
  public static final Property<ItemLista>[] allProperties = new Property[] {
    idProperty,
    nomeProperty,
    urlProperty,
    logoProperty,
    categoriaProperty,
    onlineProperty,
    positionProperty,
    durationProperty,
    verifiedProperty,
    favoritoProperty,
    playlistProperty
  };

  /** To-one relation to PlaylistIptv, stored in playlistId. */
  public static final RelationInfo<ItemLista, PlaylistIptv> playlist =
      new RelationInfo<>(
          instance,
          PlaylistIptvInfo.instance,
          playlistProperty,
          new ToOneGetter<ItemLista>() {
            // Gives ObjectBox the ToOne of a given item, so it can read or set the target of this
            // relation.
            @Override
            public ToOne<PlaylistIptv> getToOne(ItemLista entity) {
              return entity.playlist;
            }
          });

  /**
   * The unchecked warning comes from the raw Property array above.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Property<ItemLista>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<ItemLista> getEntityClass() {
    return entityClass;
  }

  /** Matches the entity id 3 given to ItemLista in ObjectBoxModel. */
  @Override
  public int getEntityId() {
    return 3;
  }

  @Override
  public String getEntityName() {
    // The entity name and the database name are the same string, so the stored table is named
    // after the class.
    return "ItemLista";
  }

  @Override
  public Property<ItemLista> getIdProperty() {
    return idProperty;
  }

  @Override
  public IdGetter<ItemLista> getIdGetter() {
    return idGetter;
  }

  @Override
  public CursorFactory<ItemLista> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getDbName() {
    return "ItemLista";
  }

  /**
   * Used both by getIdGetter and by the cursor's getId, so both read the same field.
   */
  static final class ItemListaIdGetter implements IdGetter<ItemLista> {
    @Override
    public long getId(ItemLista object) {
      return object.getId();
    }
  }

}
