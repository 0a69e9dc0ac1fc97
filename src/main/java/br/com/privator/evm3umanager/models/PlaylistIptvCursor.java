/*
 * Writes a PlaylistIptv to the store inside a transaction. Factory makes one cursor per
 * transaction for PlaylistIptvInfo. put writes the four strings, then the date, the flags and the
 * id, and sets the assigned id on the playlist. Only after that does it apply pending changes to
 * itens, which need that id.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/** ObjectBox cursor for PlaylistIptv: writes its properties and applies changes to itens. */
public final class PlaylistIptvCursor extends Cursor<PlaylistIptv> {

  static final class Factory implements CursorFactory<PlaylistIptv> {
    @Override
    public Cursor<PlaylistIptv> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new PlaylistIptvCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  private static final PlaylistIptvInfo.PlaylistIptvIdGetter ID_GETTER = PlaylistIptvInfo.idGetter;

  private static final int __ID_mIconeLista = PlaylistIptvInfo.iconeListaProperty.id;
  private static final int __ID_mNomeLista = PlaylistIptvInfo.nomeListaProperty.id;
  private static final int __ID_mUrlLista = PlaylistIptvInfo.urlListaProperty.id;
  private static final int __ID_mParamsLista = PlaylistIptvInfo.paramsListaProperty.id;
  private static final int __ID_isValid = PlaylistIptvInfo.isValidProperty.id;
  private static final int __ID_mDataAtualizacao = PlaylistIptvInfo.dataAtualizacaoProperty.id;
  private static final int __ID_fromFile = PlaylistIptvInfo.fromFileProperty.id;

  public PlaylistIptvCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, PlaylistIptvInfo.instance, boxStore);
  }

  @Override
  public final long getId(PlaylistIptv entity) {
    return ID_GETTER.getId(entity);
  }

  /** Puts the playlist, then the added and removed itens. Returns the id of the playlist. */
  @Override
  public final long put(PlaylistIptv entity) {
    String logo = entity.getLogo();
    // A null string gives slot id 0, and the collect call skips that value.
    int __id1 = logo != null ? __ID_mIconeLista : 0;
    String nome = entity.getNome();
    int __id2 = nome != null ? __ID_mNomeLista : 0;
    String url = entity.getUrl();
    int __id3 = url != null ? __ID_mUrlLista : 0;
    String params = entity.getParams();
    int __id4 = params != null ? __ID_mParamsLista : 0;

    collect400000(cursor, 0, PUT_FLAG_FIRST,
        __id1, logo, __id2, nome,
        __id3, url, __id4, params);

    Date dataAtualizacao = entity.getDataAtualizacao();
    // A null date is left unwritten: its slot id becomes 0 and the value passed is 0.
    int __id6 = dataAtualizacao != null ? __ID_mDataAtualizacao : 0;

    // The date goes as milliseconds since the epoch from getTime. An id of 0 inserts a new row and
    // returns its new id.
    long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
        0, null, 0, null,
        0, null, 0, null,
        __id6, __id6 != 0 ? dataAtualizacao.getTime() : 0, 0, 0,
        0, 0, __ID_isValid, entity.getValid() ? 1 : 0,
        __ID_fromFile, entity.getFromFile() ? 1 : 0, 0, 0,
        0, 0, 0, 0);

    entity.setId(__assignedId);
    // Attaching the store lets itens load this playlist's items later.
    attachEntity(entity);
    // This has to come after setId: the items added to itens take this playlist's id as their
    // target, and on a new playlist that id exists only now.
    checkApplyToManyToDb(entity.itens, ItemLista.class);
    return __assignedId;
  }

  private void attachEntity(PlaylistIptv entity) {
    entity.__boxStore = boxStoreForEntities;
  }

}
