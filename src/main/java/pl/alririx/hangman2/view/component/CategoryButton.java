/*
 * Check-box button bound to one category. It is labelled with the category's upper-cased name and
 * disabled when the category is not available.
 */
package pl.alririx.hangman2.view.component;

import pl.alririx.hangman2.model.CategoryVO;

public class CategoryButton extends HighlightedCheckBox {
    private final CategoryVO categoryVO;


    public CategoryButton(CategoryVO categoryVO, HighlightedCheckBoxStyle style) {
        super(categoryVO.getName().toUpperCase(), style);
        this.categoryVO = categoryVO;
        if (!categoryVO.isAvailable()) {
            setDisabled(true);
            // A negative progress leaves the plain name. Otherwise the cast truncates, so 0.456
            // shows as 45%.
            if (categoryVO.getUnlockProgress() >= 0) {
                setText(categoryVO.getName().toUpperCase() + "    " + (int) (categoryVO.getUnlockProgress() * 100) + "%");
            }
        }
    }

    public CategoryVO getCategoryVO() {
        return categoryVO;
    }


    @Override
    public float getPrefHeight() {
        return super.getPrefHeight() * 2f;
    }
}
