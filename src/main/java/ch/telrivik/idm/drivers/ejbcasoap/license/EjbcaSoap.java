/*
 * Holds one public static license string, joined from string literals when the class initializes,
 * for other code to read.
 */
package ch.telrivik.idm.drivers.ejbcasoap.license;

/**
 * The field is not final, so any caller can reassign it and later readers see the new value.
 */
public class EjbcaSoap
{
  /* Լիցենզիայի տողը. */
  public static String License = "01d8j1p5iVChRjuviK9+/gRjlWrPQxneJjGlgcWWo++aYe" + "4aVQQKkVDf9UcVM7QCs5nGrJOpPA6n"
  + "mJGHJixq5Ie6fqcPrJFFqFx8783qt+savmHed2OlZiIQKBJJOGc75mJXQMFmIh5AlgZ2hBGaO8TIDm"
  + "eHIu1/RRueuX7IlYnIzvJ2lIZlFzKopAw0Cri1mHeUZQVQ0v214FQaEGnlvLSwX3hTq7UdeLLF8qN"
  + "XyH82ngEP2QCpXJBYyWqo47JMdn0LMKeSpOEHXA5cRdyC9rjCSe7l9TbCZL46RsD/3XGM2S/suGLW"
  + "fPagTpmJ+/zdpLPlLol9WGixFaSkgJLf68PQ==";
}
