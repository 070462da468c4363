package com.lorlavan.alvatia.Localization;

/**
 * An application that keeps the chosen app language.
 */
public interface ILocaleApplication {
    LocalizationModel getLocalizationModel();
}
