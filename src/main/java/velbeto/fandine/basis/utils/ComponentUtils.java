/*
 * Reads and writes per-choice counts on menu components, which hold the selection state. Counts
 * are summed, scanned for the single picked choice, collected as the chosen list, reset on a
 * single-choice click, and copied from an order's child items. Choices flagged as fake values read
 * as not chosen.
 */
package velbeto.fandine.basis.utils;

import velbeto.fandine.basis.model.menu.Choice;
import velbeto.fandine.basis.model.menu.Component;
import velbeto.fandine.basis.model.menu.RestaurantMenuItem;
import velbeto.fandine.basis.model.order.ChildOrderItem;
import velbeto.fandine.basis.model.order.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class ComponentUtils {

    public static int getChoiceCount(Component component) {
        int choiceCount = 0;
        if (component.getChoices() == null || component.getChoices().size() == 0) {
            return choiceCount;
        }

        for (Choice choice : component.getChoices()) {
            choiceCount += choice.getCount();
        }

        return choiceCount;
    }

    /**
     * Returns the index of the first choice whose count is exactly 1, or -1 when there are no
     * choices, none has count 1, or that first match is fake; e.g. counts [0,1,1] give 1, but if
     * choice 1 were fake the result is -1 and choice 2 is never checked.
     */
    public static int getSelectedChoice(Component component) {
        if (component.getChoices() == null || component.getChoices().size() == 0) {
            return -1;
        }

        int i = 0;
        for (i = 0; i < component.getChoices().size(); i++) {
            if (component.getChoices().get(i).getCount() == 1) {
                if (component.getChoices().get(i).isFakeValue()) {
                    i = -1;
                }
                return i;
            }
        }

        return -1;
    }

    public static ArrayList<Choice> getCurrentChoices(List<Component> components) {
        if (components == null) {
            return null;
        }
        ArrayList<Choice> chosenChoices = new ArrayList<>();
        for (Component component : components) {
            chosenChoices.addAll(getCurrentChoices(component));
        }
        return chosenChoices;
    }

    /**
     * For a mandatory component with no real chosen choice, this marks the first choice and
     * recurses once; the recursion stops because that choice now has count 1 and is not fake.
     */
    public static ArrayList<Choice> getCurrentChoices(Component component) {
        ArrayList<Choice> chosenChoices = new ArrayList<>();
        if (component.getChoices() != null) {
            for (Choice choice : component.getChoices()) {
                if (choice.getCount() > 0 && !choice.isFakeValue()) {
                    chosenChoices.add(choice);
                }
            }
            if (component.isMandatory() && chosenChoices.size() == 0 && !component.getChoices().isEmpty()) {
                // An empty choice list is left alone. If the first choice is a fake value, it is set
                // but nothing is collected.
                component.getChoices().get(0).setCount(1);
                if (!component.getChoices().get(0).isFakeValue()) {
                    chosenChoices = getCurrentChoices(component);
                }
            }
        }
        return chosenChoices;
    }

    /**
     * The clicked index gets count 1 and every other choice 0, so a position outside the list
     * clears them all; the choice list must be non-null.
     */
    public static void chooseComponentChoice(int clickedPosition, Component component) {
        for (int i = 0; i < component.getChoices().size(); i++) {
            component.getChoices().get(i).setCount(i == clickedPosition ? 1 : 0);
        }
    }

    /**
     * A component without choices sums to 0, so any maximum of 0 or less already counts as
     * reached.
     */
    public static boolean isMaximumAchieved(Component component) {
        return component.getMaximum() <= getChoiceCount(component);
    }

    /**
     * Choices with no matching child keep their count, and when several children share an item id
     * the last one's quantity wins.
     */
    public static void mergeChoicesCount(OrderItem orderItem, RestaurantMenuItem restaurantMenuItem) {
        if (orderItem.getChildrenItems() != null && restaurantMenuItem.getComponents() != null) {
            for (ChildOrderItem childOrderItem : orderItem.getChildrenItems()) {
                for (Component component : restaurantMenuItem.getComponents()) {
                    // Components with no choice list are skipped, like the outer lists.
                    if (component.getChoices() == null) {
                        continue;
                    }
                    for (Choice choice : component.getChoices()) {
                        if (choice.getMenuItemId() != null &&
                                choice.getMenuItemId().equals(childOrderItem.getChildItemId())) {
                            choice.setCount(childOrderItem.getQuantity());
                        }
                    }
                }
            }
        }
    }
}
