package app.empty;

// Dummy file, holds no code
public class Placeholder {
}
