/*
 * Describes Historico to ObjectBox, including listaItens, the standalone to-many relation that the
 * entity's itens field is built from. instance is declared before idProperty and listaItens
 * because both take it while static fields initialize in order. Building a Historico reads
 * listaItens, so it initializes this class first.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

/** ObjectBox entity info for Historico: its id, its to-many listaItens and how to handle cursors. */
public final class HistoricoInfo implements EntityInfo<Historico> {

  public static final Class<Historico> entityClass = Historico.class;
  public static final CursorFactory<Historico> cursorFactory = new HistoricoCursor.Factory();

  static final HistoricoIdGetter idGetter = new HistoricoIdGetter();

  /** Must come before the properties, which take it during static initialization. */
  public static final HistoricoInfo instance = new HistoricoInfo();

  public static final Property<Historico> idProperty =
      new Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");

  /**
   * Only the id is a property. The items live in the relation, not in columns.
   */
  public static final Property<Historico>[] allProperties = new Property[] {idProperty};

  /** Standalone to-many relation to ItemLista, relation id 4 in ObjectBoxModel. */
  public static final RelationInfo<Historico, ItemLista> listaItens =
      new RelationInfo<>(
          instance,
          ItemListaFields.instance,
          new ToManyGetter<Historico>() {
            // Lets ObjectBox reach the live ToMany of an entity when the relation is read or
            // written.
            @Override
            public List<ItemLista> getToMany(Historico entity) {
              return entity.itens;
            }
          },
          4);

  @SuppressWarnings("unchecked")
  @Override
  public Property<Historico>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<Historico> getEntityClass() {
    return entityClass;
  }

  /** Matches the entity id 6 given to Historico in ObjectBoxModel. */
  @Override
  public int getEntityId() {
    return 6;
  }

  @Override
  public String getEntityName() {
    return "Historico";
  }

  @Override
  public Property<Historico> getIdProperty() {
    return idProperty;
  }

  @Override
  public IdGetter<Historico> getIdGetter() {
    return idGetter;
  }

  @Override
  public CursorFactory<Historico> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getDbName() {
    return "Historico";
  }

  static final class HistoricoIdGetter implements IdGetter<Historico> {
    @Override
    public long getId(Historico object) {
      return object.getId();
    }
  }

}
