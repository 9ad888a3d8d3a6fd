package solvitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest extends Play {
    @Test
    void deletingAMissingPictureSaysSo() {
        assertEquals(java.util.List.of("There is no picture 5."), host.command("/typography image delete 5"));
    }
}
