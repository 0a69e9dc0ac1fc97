/*
 * Writes an ItemLista to the store inside a transaction. Factory makes one cursor per transaction
 * and is what ItemListaFields hands out as the cursor factory. put first stores a pending playlist
 * target, then writes the strings and then the numbers and flags in two calls. Last, it sets the
 * assigned id on the item and attaches the store to it.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/** ObjectBox cursor for ItemLista: writes its properties and the id of its playlist. */
public final class ItemListaCursor extends Cursor<ItemLista> {

  static final class Factory implements CursorFactory<ItemLista> {
    @Override
    public Cursor<ItemLista> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new ItemListaCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  private static final ItemListaFields.ItemListaIdGetter ID_GETTER = ItemListaFields.idGetter;

  /**
   * The ids sent with each value are taken from the property objects; the constant names follow
   * the stored names, not the Kotlin field names.
   */
  private static final int __ID_mNomeItem = ItemListaFields.nomeProperty.id;
  private static final int __ID_mUrlItem = ItemListaFields.urlProperty.id;
  private static final int __ID_mIconeItem = ItemListaFields.logoProperty.id;
  private static final int __ID_mItemCategoria = ItemListaFields.categoriaProperty.id;
  private static final int __ID_mOnline = ItemListaFields.onlineProperty.id;
  private static final int __ID_currentTime = ItemListaFields.positionProperty.id;
  private static final int __ID_totalTime = ItemListaFields.durationProperty.id;
  private static final int __ID_isVerificado = ItemListaFields.verifiedProperty.id;
  private static final int __ID_isFavorito = ItemListaFields.favoritoProperty.id;
  private static final int __ID_playlistId = ItemListaFields.playlistProperty.id;

  public ItemListaCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, ItemListaFields.instance, boxStore);
  }

  @Override
  public final long getId(ItemLista entity) {
    return ID_GETTER.getId(entity);
  }

  /** Puts the item, first putting a new playlist set as its target. Returns the id of the item. */
  @Override
  public final long put(ItemLista entity) {
    ToOne<PlaylistIptv> playlist = entity.playlist;
    // The target is put first because the id it receives is the value the playlistId slot gets
    // below.
    if (playlist != null && playlist.internalRequiresPutTarget()) {
      Cursor<PlaylistIptv> targetCursor = getRelationTargetCursor(PlaylistIptv.class);
      try {
        playlist.internalPutTarget(targetCursor);
      } finally {
        // The target cursor is closed even when its put throws.
        targetCursor.close();
      }
    }
    String nome = entity.getNome();
    // A slot id of 0 makes the collect call skip that value, so a null string writes nothing at
    // all.
    int __id1 = nome != null ? __ID_mNomeItem : 0;
    String url = entity.getUrl();
    int __id2 = url != null ? __ID_mUrlItem : 0;
    String logo = entity.getLogo();
    int __id3 = logo != null ? __ID_mIconeItem : 0;
    String categoria = entity.getCategoria();
    int __id4 = categoria != null ? __ID_mItemCategoria : 0;

    // This call only opens the put with the four strings; the put is finished by the completing
    // call below.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
        __id1, nome, __id2, url,
        __id3, logo, __id4, categoria);

    // With entity.getId() at 0 the store inserts a new row, otherwise it overwrites that id.
    // Booleans go as 1 or 0, an item without a ToOne writes 0 as its playlist id, and slots with
    // id 0 are unused.
    long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
        0, null, 0, null,
        0, null, 0, null,
        __ID_currentTime, entity.getPosition(), __ID_totalTime, entity.getDuration(),
        __ID_playlistId, playlist != null ? playlist.getTargetId() : 0, __ID_mOnline, entity.getOnline() ? 1 : 0,
        __ID_isVerificado, entity.getVerified() ? 1 : 0, __ID_isFavorito, entity.getFavorito() ? 1 : 0,
        0, 0, 0, 0);

    // Writing the id back means a later put of the same object updates that row instead of adding
    // another.
    entity.setId(__assignedId);
    attachEntity(entity);
    return __assignedId;
  }

  private void attachEntity(ItemLista entity) {
    // Attaching the store lets the item's ToOne resolve its playlist later.
    entity.__boxStore = boxStoreForEntities;
  }

}
