/*
 * Runtime description of the PlaylistIptv entity that ObjectBox uses to read and write it. Static
 * Property objects mirror the PlaylistIptv properties declared in ObjectBoxModel, pairing each
 * position in allProperties with the model's property id, and the interface getters return these
 * shared statics. itensListaRelation ties a playlist's itens list to the playlist to-one on each
 * ItemLista. The id getter and cursor factory give the store entity ids and cursors.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.Property;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.ToOne;

import java.util.Date;
import java.util.List;

/** ObjectBox entity info for PlaylistIptv: its properties, its relation to ItemLista and how to handle cursors. */
public final class PlaylistIptvInfo implements io.objectbox.EntityInfo<PlaylistIptv> {

  public static final Class<PlaylistIptv> entityClass = PlaylistIptv.class;
  public static final io.objectbox.internal.CursorFactory<PlaylistIptv> cursorFactory = new PlaylistIptvCursor.Factory();

  static final PlaylistIptvIdGetter idGetter = new PlaylistIptvIdGetter();

  /**
   * Must stay above the Property fields. Static initializers run in textual order, and each
   * Property receives instance, which would still be null if it were declared later.
   */
  public static final PlaylistIptvInfo instance = new PlaylistIptvInfo();

  /**
   * The arguments are the position in allProperties, the model property id, the Java type and the
   * name. The trailing true and "id" appear only here, on the property that getIdProperty returns.
   */
  public static final Property<PlaylistIptv> idProperty =
      new Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");
  public static final Property<PlaylistIptv> iconeListaProperty =
      new Property<>(instance, 1, 2, String.class, "mIconeLista");
  public static final Property<PlaylistIptv> nomeListaProperty =
      new Property<>(instance, 2, 3, String.class, "mNomeLista");
  public static final Property<PlaylistIptv> urlListaProperty =
      new Property<>(instance, 3, 4, String.class, "mUrlLista");
  public static final Property<PlaylistIptv> paramsListaProperty =
      new Property<>(instance, 4, 5, String.class, "mParamsLista");
  public static final Property<PlaylistIptv> isValidProperty =
      new Property<>(instance, 5, 6, Boolean.TYPE, "isValid");
  /**
   * Position 6 but model id 8, because the model has no property id 7 for this entity.
   */
  public static final Property<PlaylistIptv> dataAtualizacaoProperty =
      new Property<>(instance, 6, 8, Date.class, "mDataAtualizacao");
  public static final Property<PlaylistIptv> fromFileProperty =
      new Property<>(instance, 7, 9, Boolean.TYPE, "fromFile");

  /**
   * The order must follow the positions passed to each Property, 0 through 7.
   */
  public static final Property<PlaylistIptv>[] allProperties = new Property[] {
    idProperty,
    iconeListaProperty,
    nomeListaProperty,
    urlListaProperty,
    paramsListaProperty,
    isValidProperty,
    dataAtualizacaoProperty,
    fromFileProperty
  };

  /**
   * The relation is a backlink: a playlist's itens holds the items whose playlist to-one, through
   * ItemListaFields.playlistProperty, points to it. PlaylistIptv itself has no stored column for
   * the list.
   */
  public static final io.objectbox.relation.RelationInfo<PlaylistIptv, ItemLista> itensListaRelation =
      new io.objectbox.relation.RelationInfo<>(
          instance,
          ItemListaFields.instance,
          new io.objectbox.internal.ToManyGetter<PlaylistIptv>() {
            @Override
            public List<ItemLista> getToMany(PlaylistIptv entity) {
              return entity.itens;
            }
          },
          ItemListaFields.playlistProperty,
          new ToOneGetter<ItemLista>() {
            @Override
            public ToOne<PlaylistIptv> getToOne(ItemLista entity) {
              return entity.playlist;
            }
          });

  @SuppressWarnings("unchecked")
  @Override
  public Property<PlaylistIptv>[] getAllProperties() {
    // Returns the static array itself, not a copy.
    return allProperties;
  }

  @Override
  public Class<PlaylistIptv> getEntityClass() {
    return entityClass;
  }

  @Override
  public int getEntityId() {
    // Equals the id 4 given to PlaylistIptv in ObjectBoxModel.
    return 4;
  }

  /**
   * This name and the one from getDbName must equal the entity name used in ObjectBoxModel.
   */
  @Override
  public String getEntityName() {
    return "PlaylistIptv";
  }

  @Override
  public Property<PlaylistIptv> getIdProperty() {
    return idProperty;
  }

  @Override
  public io.objectbox.internal.IdGetter<PlaylistIptv> getIdGetter() {
    return idGetter;
  }

  @Override
  public io.objectbox.internal.CursorFactory<PlaylistIptv> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getDbName() {
    return "PlaylistIptv";
  }

  static final class PlaylistIptvIdGetter implements io.objectbox.internal.IdGetter<PlaylistIptv> {
    @Override
    public long getId(PlaylistIptv object) {
      // Delegates to the entity's own getter; the store reads each object's long id through this
      // method.
      return object.getId();
    }
  }

}
