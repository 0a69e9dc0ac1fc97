/*
 * Writes a Historico. put stores only the id, then attaches the store to the entity and saves the
 * pending changes to its itens relation.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/** ObjectBox cursor for Historico: writes its id and applies changes to itens. */
public final class HistoricoCursor extends Cursor<Historico> {

  static final class Factory implements CursorFactory<Historico> {
    @Override
    public Cursor<Historico> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new HistoricoCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  private static final HistoricoInfo.HistoricoIdGetter ID_GETTER = HistoricoInfo.idGetter;

  public HistoricoCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, HistoricoInfo.instance, boxStore);
  }

  @Override
  public final long getId(Historico entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(Historico entity) {
    // Historico has no stored properties besides its id, so every slot is zero.
    long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
        0, 0, 0, 0,
        0, 0, 0, 0);

    // The id is set before the relation is written, because relation rows need the source's id.
    // Attaching the store lets the ToMany reach the database afterwards.
    entity.setId(__assignedId);
    attachEntity(entity);
    checkApplyToManyToDb(entity.itens, ItemLista.class);
    return __assignedId;
  }

  private void attachEntity(Historico entity) {
    entity.__boxStore = boxStoreForEntities;
  }

}
