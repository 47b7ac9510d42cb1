package velbeto.fandine.helpers;

import velbeto.fandine.model.CombinationEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/*
 Analyse Combination entities and keep them in a LinkedHashMap
 where the key is the entity and the value is its level.
 Root entities have level 1; children of a "CHOICE" entity
 are one level deeper than their parent.
 */

public class ComboTreeProcessor {

    List<CombinationEntity> entities;
    /**
     * LinkedHashMap keeps depth-first insertion order, so each parent comes right before its
     * descendants. Putting an entity that is already present keeps its first position but
     * overwrites its level.
     */
    HashMap<CombinationEntity, Integer> entitiesStack = new LinkedHashMap<>();


    public ComboTreeProcessor(List<CombinationEntity> entities) {
        this.entities = entities;
    }

    /**
     * Only a CHOICE entity moves its children one level down; children of other types share their
     * parent's level. Example: a root CHOICE is at 1, its children at 2, and a grandchild under a
     * non-CHOICE child is also at 2.
     */
    public void processCombinationEntity(List<CombinationEntity> childEntities, int level) {

        for (CombinationEntity childEntity : childEntities) {
            // put entity to stack
            entitiesStack.put(childEntity, level);

            // check if this entity has nested elements, if so - process them (one level deeper for CHOICE)
            if (childEntity.getItems() != null && !childEntity.getItems().isEmpty()) {
                processCombinationEntity(childEntity.getItems(), childEntity.getType().equals("CHOICE") ? level + 1 : level);
            }
        }
    }

    /**
     * The map is rebuilt from scratch on every call, and the same map instance is returned each
     * time, so a map returned earlier changes too.
     */
    public HashMap<CombinationEntity, Integer> getEntitiesStack() {
        entitiesStack.clear();
        processCombinationEntity(entities, 1);
        return entitiesStack;
    }
}
