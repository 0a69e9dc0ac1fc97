/*
 * Writes Configuracao entities for ObjectBox. The Factory builds a cursor for each transaction,
 * and put sends every property in one call, then stores the assigned id back on the entity. The
 * property ids come from ConfiguracaoInfo, so the two classes must agree.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/** ObjectBox cursor for Configuracao. */
public final class ConfiguracaoCursor extends Cursor<Configuracao> {

  static final class Factory implements CursorFactory<Configuracao> {
    @Override
    public Cursor<Configuracao> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new ConfiguracaoCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  private static final ConfiguracaoInfo.ConfiguracaoIdGetter ID_GETTER = ConfiguracaoInfo.idGetter;

  private static final int __ID_verWifi = ConfiguracaoInfo.verWifiProperty.id;
  private static final int __ID_player = ConfiguracaoInfo.playerTypeProperty.id;
  private static final int __ID_mostraCard = ConfiguracaoInfo.mostraCardProperty.id;
  private static final int __ID_mostrouChromecast = ConfiguracaoInfo.isChromecastShownProperty.id;
  private static final int __ID_consent = ConfiguracaoInfo.consentProperty.id;

  public ConfiguracaoCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, ConfiguracaoInfo.instance, boxStore);
  }

  @Override
  public final long getId(Configuracao entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(Configuracao entity) {
    // Each pair is a property id and its value, and an id of 0 marks an unused slot; booleans go
    // as 1 or 0. An entity id of 0 asks for a new row, and the flags make this single call the
    // whole write.
    long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
        0, null, 0, null,
        0, null, 0, null,
        __ID_mostraCard, entity.getMostraCard() ? 1 : 0, __ID_mostrouChromecast, entity.isChromecastShown() ? 1 : 0,
        0, 0, __ID_player, entity.getPlayerType(),
        __ID_consent, entity.getConsent(), __ID_verWifi, entity.getVerWifi() ? 1 : 0,
        0, 0, 0, 0);

    // Keeping the assigned id means the next put of the same object updates that row instead of
    // adding another.
    entity.setId(__assignedId);
    return __assignedId;
  }

}
