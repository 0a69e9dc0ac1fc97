package br.com.privator.evm3umanager.models;

import io.objectbox.h_2;
import io.objectbox.j.g_2;
import io.objectbox.relation.ToOne;

import java.util.Date;
import java.util.List;

/** ObjectBox entity info for PlaylistIptv: its properties, its relation to ItemLista and how to handle cursors. */
public final class PlaylistIptvInfo implements io.objectbox.c_2<PlaylistIptv> {

  public static final Class<PlaylistIptv> entityClass = PlaylistIptv.class;
  public static final io.objectbox.j.a<PlaylistIptv> cursorFactory = new PlaylistIptvCursor.Factory();

  static final PlaylistIptvIdGetter idGetter = new PlaylistIptvIdGetter();

  /**
   * The instance must be created before the properties below, because each property takes it
   * during static initialization. Moved after them, the properties would receive null.
   */
  public static final PlaylistIptvInfo instance = new PlaylistIptvInfo();

  /**
   * The first number is the position in allProperties (0 to 7). The second is the property id from
   * ObjectBoxModel, with 7 unused.
   */
  public static final h_2<PlaylistIptv> idProperty =
      new h_2<>(instance, 0, 1, Long.TYPE, "id", true, "id");
  public static final h_2<PlaylistIptv> iconeListaProperty =
      new h_2<>(instance, 1, 2, String.class, "mIconeLista");
  public static final h_2<PlaylistIptv> nomeListaProperty =
      new h_2<>(instance, 2, 3, String.class, "mNomeLista");
  public static final h_2<PlaylistIptv> urlListaProperty =
      new h_2<>(instance, 3, 4, String.class, "mUrlLista");
  public static final h_2<PlaylistIptv> paramsListaProperty =
      new h_2<>(instance, 4, 5, String.class, "mParamsLista");
  public static final h_2<PlaylistIptv> isValidProperty =
      new h_2<>(instance, 5, 6, Boolean.TYPE, "isValid");
  public static final h_2<PlaylistIptv> dataAtualizacaoProperty =
      new h_2<>(instance, 6, 8, Date.class, "mDataAtualizacao");
  public static final h_2<PlaylistIptv> fromFileProperty =
      new h_2<>(instance, 7, 9, Boolean.TYPE, "fromFile");

  public static final h_2<PlaylistIptv>[] allProperties = {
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
   * Backlink over the to-one playlist on ItemLista, which is playlistId in the model. Both getters
   * return the entities' own fields, not copies.
   */
  public static final io.objectbox.relation.b<PlaylistIptv, ItemLista> itensListaRelation =
      new io.objectbox.relation.b<>(
          instance,
          ItemListaFields.instance,
          new io.objectbox.j.f_2<PlaylistIptv>() {
            @Override
            public List<ItemLista> b(PlaylistIptv entity) {
              return entity.mItensLista;
            }
          },
          ItemListaFields.playlistProperty,
          new g_2<ItemLista>() {
            @Override
            public ToOne<PlaylistIptv> c(ItemLista entity) {
              return entity.playlist;
            }
          });

  @SuppressWarnings("unchecked")
  @Override
  public h_2<PlaylistIptv>[] V() {
    return allProperties;
  }

  @Override
  public Class<PlaylistIptv> W() {
    return entityClass;
  }

  /**
   * Matches the entity id 4 given to PlaylistIptv in ObjectBoxModel.
   */
  @Override
  public int Y() {
    return 4;
  }

  /**
   * This name and the one from b0 must equal the entity name used in ObjectBoxModel.
   */
  @Override
  public String a0() {
    return "PlaylistIptv";
  }

  @Override
  public io.objectbox.j.b<PlaylistIptv> Z() {
    return idGetter;
  }

  @Override
  public io.objectbox.j.a<PlaylistIptv> X() {
    return cursorFactory;
  }

  @Override
  public String b0() {
    return "PlaylistIptv";
  }

  static final class PlaylistIptvIdGetter implements io.objectbox.j.b<PlaylistIptv> {
    @Override
    public long a(PlaylistIptv object) {
      return object.getId();
    }
  }

}
