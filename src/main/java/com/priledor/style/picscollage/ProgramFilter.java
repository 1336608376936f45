package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter made of shader passes run one after another, such as a blur's horizontal then
 * vertical pass. The passes given to the constructor (either may be null) come first.
 */
public class ProgramFilter implements ImageFilter2 {
    protected final List<ProgramSource> programs = new ArrayList<>();
    protected ProgramSource firstPass;
    protected ProgramSource secondPass;

    public ProgramFilter(String firstVertexShader, String firstFragmentShader,
                         String secondVertexShader, String secondFragmentShader) {
        if (firstVertexShader != null && firstFragmentShader != null) {
            firstPass = new ProgramSource(firstVertexShader, firstFragmentShader, true);
            addProgram(firstPass);
        }
        if (secondVertexShader != null && secondFragmentShader != null) {
            secondPass = new ProgramSource(secondVertexShader, secondFragmentShader, false);
            addProgram(secondPass);
        }
    }

    public void addProgram(ProgramSource program) {
        programs.add(program);
    }

    @Override
    public RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        RenderPipeline.RenderFrame frame = renderFrame;
        for (ProgramSource program : new ArrayList<>(programs)) {
            frame = program.render(frame);
        }
        return frame;
    }

    @Override
    public void destroy() {
        for (ProgramSource program : programs) {
            program.destroy();
        }
    }
}
